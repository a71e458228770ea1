/*
 * Adds a button to the singleplayer pause menu, shown only to players GeneratorAccess.canEdit
 * accepts, that opens ConfigScreen.
 */
package dev.ralvifen.spcobblegen.mixin;

import dev.ralvifen.spcobblegen.GeneratorAccess;
import dev.ralvifen.spcobblegen.client.ConfigScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseMixin extends Screen {
    protected PauseMixin(Component title) { super(title); }

    /**
     * Runs at the end of init, after the vanilla pause widgets are built.
     */
    @Inject(method = "init", at = @At("RETURN"))
    private void spcg$menu(CallbackInfo ci) {
        // A null singleplayer server means the client is on a remote server, so no button is
        // added.
        if (minecraft.getSingleplayerServer() == null) return;
        if (!GeneratorAccess.canEdit(minecraft.player)) return;
        // Placed at the top-left corner, 116 by 20 pixels.
        addRenderableWidget(Button.builder(Component.literal("SP Cobble GEN"),
                b -> ConfigScreen.open(this)).bounds(6, 6, 116, 20).build());
    }
}
