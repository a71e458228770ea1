// Stand-in for Minecraft's Blocks: the vanilla blocks that the defaults and runs use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    public static final Block COBBLESTONE = register("cobblestone", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block BARRIER = register("barrier", new Block());
    public static final Block END_PORTAL = register("end_portal", new EndPortalBlock());
    public static final Block CHEST = register("chest", new ChestBlock());
    /**
     * A plain block with no block entity here, while Minecraft's furnace carries one that does the
     * smelting.
     */
    public static final Block FURNACE = register("furnace", new Block());
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA));

    static {
        for (String id : new String[] {"coal_ore", "iron_ore", "copper_ore", "gold_ore", "redstone_ore", "lapis_ore", "diamond_ore",
                "emerald_ore", "iron_block", "gold_block", "copper_block", "netherite_block", "diamond_block"}) register(id, new Block());
    }

    private static Block register(String id, Block block) { return BuiltInRegistries.BLOCK.register("minecraft:" + id, block); }
}
