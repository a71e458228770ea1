// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), then armour and offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[41];
    private int changes;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    /**
     * Each setItem raises the change count here, while in Minecraft only setChanged and the
     * inventory's own changes raise it.
     */
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; changes++; }
    public void setChanged() { changes++; }
    public int getTimesChanged() { return changes; }
}
