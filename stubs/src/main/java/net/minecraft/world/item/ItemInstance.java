// Stand-in for Minecraft's ItemInstance: what a held item offers to enchantment lookups.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;

public interface ItemInstance {
    Item getItem();
    int getEnchantmentLevel(Holder<Enchantment> enchantment);
}
