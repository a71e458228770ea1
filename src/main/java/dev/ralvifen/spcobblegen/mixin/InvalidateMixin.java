package dev.ralvifen.spcobblegen.mixin;

import dev.ralvifen.spcobblegen.SpCobbleGen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class InvalidateMixin {

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z", at = @At("RETURN"))
    private void spcg$invalidate(BlockPos pos, BlockState state, int flags, CallbackInfoReturnable<Boolean> cir) {
        // Only a block that was really changed on a server level can replace a generated one. The
        // block read back is the one that stands there now: placing flowing lava can generate a
        // block inside this call, and that block must keep its mark.
        if (cir.getReturnValue() && (Object) this instanceof ServerLevel level) SpCobbleGen.invalidate(level, pos, level.getBlockState(pos));
    }
}
