// Stand-in for Minecraft's EndPortalBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EndPortalBlock extends Block implements EntityBlock {
    /**
     * Gives a plain BlockEntity, while Minecraft's end portal block creates its own end portal
     * block entity.
     */
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state); }
}
