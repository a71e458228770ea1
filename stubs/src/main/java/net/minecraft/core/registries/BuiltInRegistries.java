// Stand-in for Minecraft's built-in registries of blocks and items (filled by Blocks and Items).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, "minecraft:air");
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, "minecraft:air");
}
