// Stand-in for Minecraft's pause menu.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) { super(Component.literal("Game Menu")); this.showPauseMenu = showPauseMenu; }

    @Override protected void init() {
        if (!showPauseMenu) return;
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> onClose()).bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        // This only stops the server. The game also disconnects and shows the title screen.
        addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), b -> minecraft.getSingleplayerServer().stopServer())
            .bounds(width / 2 - 102, height / 4 + 120, 204, 20).build());
    }
}
