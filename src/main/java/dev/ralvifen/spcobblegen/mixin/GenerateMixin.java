/*
 * Redirects the block placement a liquid block makes when lava meets water, and hands placements
 * on a server level to SpCobbleGen.generate.
 */
package dev.ralvifen.spcobblegen.mixin;

import dev.ralvifen.spcobblegen.SpCobbleGen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(LiquidBlock.class)
public abstract class GenerateMixin {

    /**
     * Only the setBlockAndUpdate call inside shouldSpreadLiquid is replaced. On any level that is
     * not a ServerLevel, the original placement runs with the vanilla arguments.
     */
    @Redirect(method = "shouldSpreadLiquid", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;setBlockAndUpdate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"))
    private boolean spcg$generate(Level level, BlockPos pos, BlockState state) {
        // Where lava meets water on a server level, the generator decides what is placed.
        return level instanceof ServerLevel server ? SpCobbleGen.generate(server, pos, state) : level.setBlockAndUpdate(pos, state);
    }
}
