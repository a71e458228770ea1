// Stand-in for Minecraft's BlockState: a block plus, for liquids, how far it has flowed (0 = source).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FluidState;

public record BlockState(Block getBlock, int amount) {
    public boolean is(Block block) { return getBlock == block; }
    public boolean isAir() { return getBlock == Blocks.AIR; }
    public boolean hasBlockEntity() { return getBlock instanceof EntityBlock; }
    public FluidState getFluidState() { return getBlock instanceof LiquidBlock liquid ? new FluidState(liquid.fluid, amount == 0) : FluidState.EMPTY; }
}
