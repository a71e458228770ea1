/*
 * Client entry point that wires up the client side: it registers the HUD element and its layout
 * editor, stores generator frames from the server in CobbleHud, clears them on disconnect, and
 * draws the panel just before chat. Skill snapshots update an open SkillsScreen or open a new one
 * when the server asks. A snapshot with no config closes the skills screen and prints its status
 * message in chat.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.GeneratorHud;
import dev.ralvifen.spcobblegen.SkillNetwork;
import dev.ralvifen.spcobblegen.WorldStore;
import dev.ralvifen.spcore.client.AdminClientRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

public final class SkillClient implements ClientModInitializer {
    @Override public void onInitializeClient() {
        CobbleHudIntegration.register();
        AdminClientRegistry.register("sp_cobble_gen:hud", parent -> Minecraft.getInstance().gui.setScreen(new HudPositionScreen(parent)));
        ClientPlayNetworking.registerGlobalReceiver(GeneratorHud.Frame.TYPE, (packet, context) ->
            CobbleHud.receive(WorldStore.JSON.fromJson(packet.json(), GeneratorHud.View.class)));
        // Clearing on disconnect keeps an old frame from showing in the next world.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CobbleHud.clear());
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT, Identifier.parse("sp_cobble_gen:panel"), CobbleHud::render);
        ClientPlayNetworking.registerGlobalReceiver(SkillNetwork.Snapshot.TYPE, (packet, context) -> {
            SkillNetwork.View view = WorldStore.JSON.fromJson(packet.json(), SkillNetwork.View.class);
            Minecraft client = Minecraft.getInstance();
            // Without a config the snapshot only carries a status message
            if (view.config == null) {
                if (client.gui.screen() instanceof SkillsScreen) client.gui.setScreen(null);
                // The message becomes a translation key under "skills.", and it is printed only
                // while a player exists.
                if (client.player != null) client.gui.chatListener().handleSystemMessage(ConfigScreen.tr("skills." + view.message), false);
                return;
            }
            Screen current = client.gui.screen();
            // An open skills screen is updated in place even when open is false; a new one is
            // opened only when the server sets open.
            if (current instanceof SkillsScreen screen) screen.update(view);
            else if (view.open) client.gui.setScreen(new SkillsScreen(view));
        });
    }
}
