// Stand-in for Minecraft's LiquidBlock. Lava that flows next to water turns into cobblestone through
// level.setBlockAndUpdate, as in the game; only lava sources spread here, one block sideways.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class LiquidBlock extends Block {
    public final Fluid fluid;

    public LiquidBlock(Fluid fluid) { this.fluid = fluid; }

    @Override public void onPlace(BlockState state, Level level, BlockPos pos, BlockState old) {
        if (shouldSpreadLiquid(level, pos, state)) level.scheduleTick(pos, fluid.getTickDelay());
    }

    @Override public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        if (shouldSpreadLiquid(level, pos, state)) level.scheduleTick(pos, fluid.getTickDelay());
    }

    @Override public void tick(BlockState state, ServerLevel level, BlockPos pos) {
        if (state.amount() != 0 || !state.getFluidState().is(FluidTags.LAVA)) return;
        for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            if (level.getBlockState(pos.relative(d)).isAir()) level.setBlock(pos.relative(d), new BlockState(this, 1), 3);
        }
    }

    private boolean shouldSpreadLiquid(Level level, BlockPos pos, BlockState state) {
        if (!state.getFluidState().is(FluidTags.LAVA)) return true;
        for (Direction d : Direction.values()) {
            // Only water changes lava here; Minecraft also turns lava into basalt over soul soil
            // next to blue ice.
            if (d != Direction.DOWN && level.getFluidState(pos.relative(d)).is(FluidTags.WATER)) {
                Block block = state.getFluidState().isSource() ? Blocks.OBSIDIAN : Blocks.COBBLESTONE;
                level.setBlockAndUpdate(pos, block.defaultBlockState());
                return false;
            }
        }
        return true;
    }
}
