// Stand-in for Minecraft's Gui: the open screen, the HUD (hidden with F1) and the chat.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final List<Component> chat = new ArrayList<>();
    private Screen screen;
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }
    public List<Component> chat() { return chat; }
    public ChatListener chatListener() { return new ChatListener(chat); }

    /**
     * In the game, the open screen lives on Minecraft and is changed through Minecraft.setScreen.
     * In this stub, Gui holds it.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(minecraft, minecraft.width, minecraft.height);
    }

    /** The HUD layers, then the open screen over them. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (!hud.isHidden()) HudElementRegistry.layers().forEach(layer -> layer.render(graphics, delta));
        if (screen != null) {
            screen.extractBackground(graphics, 0, 0, 1);
            screen.extractRenderState(graphics, 0, 0, 1);
        }
    }

    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() { return hidden; }
        public void setHidden(boolean hidden) { this.hidden = hidden; }
    }
}
