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
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; changes++; }
    public void setChanged() { changes++; }
    public int getTimesChanged() { return changes; }

    /** Fills matching stacks first, then empty main slots; false when something did not fit. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (pass == 0 ? !slot.isEmpty() && slot.getItem() == stack.getItem() : slot.isEmpty()) {
                if (slot.isEmpty()) { slot = stack.copyWithCount(0); items[i] = slot; }
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - slot.getCount());
                slot.grow(moved); stack.shrink(moved);
            }
        }
        setChanged();
        return stack.isEmpty();
    }
}
