// SP Core replacement (stubs/): an element of the personal HUD layout.
package dev.ralvifen.spcore.client.hud;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface HudElement {
    Bounds bounds(int width, int height);
    void render(GuiGraphicsExtractor graphics, Consumer<GuiGraphicsExtractor> drawer);

    record Bounds(int x, int y, int width, int height) { }
}
