// Stand-in for Minecraft's BlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private boolean changed;

    /**
     * Keeps neither pos nor state, while Minecraft's BlockEntity stores both and returns them from
     * getBlockPos and getBlockState.
     */
    public BlockEntity(BlockPos pos, BlockState state) { }

    public void setChanged() { changed = true; }
    public boolean isChanged() { return changed; }
}
