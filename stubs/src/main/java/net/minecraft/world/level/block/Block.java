// Stand-in for Minecraft's Block: a block drops its own item; drops go through getDrops.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this, 0);

    public BlockState defaultBlockState() { return defaultState; }

    public Item asItem() { return BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this)); }

    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old) { }

    public void neighborChanged(BlockState state, Level level, BlockPos pos) { }

    public void tick(BlockState state, ServerLevel level, BlockPos pos) { }

    /**
     * Always one of the block's own item here, whatever the tool, so stone gives stone;
     * Minecraft's loot tables give cobblestone unless the tool has silk touch.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        ItemStack own = new ItemStack(state.getBlock().asItem());
        return own.isEmpty() ? List.of() : List.of(own);
    }

    /** The block's drops, plus what a container held, land in the level's dropped items. */
    public static void dropResources(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>(getDrops(state, level, pos, blockEntity, entity, tool));
        if (blockEntity instanceof ChestBlockEntity chest) {
            for (int i = 0; i < chest.getContainerSize(); i++) if (!chest.getItem(i).isEmpty()) drops.add(chest.getItem(i));
        }
        level.droppedItems.addAll(drops);
    }
}
