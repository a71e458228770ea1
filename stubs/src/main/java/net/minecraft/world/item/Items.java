// Stand-in for Minecraft's Items: an item for each stand-in block that has one, plus the items the defaults use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.register("minecraft:air", new Item(64));

    static {
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            // Each block item is a plain Item that stacks to 64 and knows nothing of its block,
            // while Minecraft makes block items that place their block.
            if (!id.getPath().equals("air") && !id.getPath().equals("end_portal") && !(block instanceof LiquidBlock)) BuiltInRegistries.ITEM.register(id.toString(), new Item(64));
        }
        for (String id : new String[] {"coal", "iron_ingot", "gold_ingot", "copper_ingot", "netherite_ingot", "diamond", "emerald", "redstone",
                "lapis_lazuli", "raw_iron", "raw_gold", "raw_copper"}) BuiltInRegistries.ITEM.register("minecraft:" + id, new Item(64));
        BuiltInRegistries.ITEM.register("minecraft:diamond_pickaxe", new Item(1));
    }

    public static final Item COBBLESTONE = get("cobblestone");
    public static final Item DIAMOND_ORE = get("diamond_ore");
    public static final Item CHEST = get("chest");
    public static final Item DIAMOND = get("diamond");
    public static final Item FURNACE = get("furnace");
    public static final Item IRON_BLOCK = get("iron_block");

    private static Item get(String id) { return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)); }
}
