/*
 * Saves SpCobbleGen's data each time the server finishes saving all chunks, by hooking the return
 * of saveAllChunks.
 */
package dev.ralvifen.spcobblegen.mixin;

import dev.ralvifen.spcobblegen.SpCobbleGen;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MinecraftServer.class)
public abstract class ServerSaveMixin {

    @Inject(method = "saveAllChunks", at = @At("RETURN"))
    private void spcg$save(boolean silent, boolean flush, boolean force, CallbackInfoReturnable<Boolean> cir) {
        // The cast through Object is needed because the mixin class is not typed as
        // MinecraftServer at compile time.
        SpCobbleGen.save((MinecraftServer) (Object) this);
    }
}
