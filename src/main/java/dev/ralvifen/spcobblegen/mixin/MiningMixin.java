/*
 * Hooks the server's block-destroy path so that each break is wrapped by SkillDrops and reported
 * to SpCobbleGen. Before the break, it checks whether SpCobbleGen has the position pending and
 * opens a SkillDrops scope with that flag. After the break, it closes the scope and reports the
 * mining only if the break succeeded and the block was pending.
 */
package dev.ralvifen.spcobblegen.mixin;

import dev.ralvifen.spcobblegen.SkillDrops;
import dev.ralvifen.spcobblegen.SpCobbleGen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public abstract class MiningMixin {

    @Shadow protected ServerLevel level;

    @Shadow public abstract boolean isSurvival();

    /**
     * Carries the pending check from the HEAD hook to the RETURN hook of the same destroyBlock
     * call.
     */
    @Unique
    private boolean spcg$generated;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void spcg$before(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Read before destroyBlock runs, so it reflects the position as it was before the break.
        spcg$generated = SpCobbleGen.isPending(level, pos);
        SkillDrops.begin(level, pos, spcg$generated);
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void spcg$after(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Runs on every normal return, whatever the result, so it pairs with each begin.
        SkillDrops.end();

        if (cir.getReturnValue() && spcg$generated) SpCobbleGen.mined(level, pos, isSurvival());
        spcg$generated = false;
    }
}
