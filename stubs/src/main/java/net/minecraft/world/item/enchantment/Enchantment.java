// Stand-in for Minecraft's Enchantment (data-driven; only its maximum level is kept).
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel) { }
