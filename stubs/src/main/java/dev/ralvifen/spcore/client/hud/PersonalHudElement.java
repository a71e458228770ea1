// SP Core replacement (stubs/): a HUD element with its bounds and a preview for the layout editor.
package dev.ralvifen.spcore.client.hud;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class PersonalHudElement implements HudElement {
    private final String id, name, description;
    private final BiFunction<Integer, Integer, Bounds> bounds;
    private final Consumer<GuiGraphicsExtractor> preview;

    public PersonalHudElement(String id, String name, String description, BiFunction<Integer, Integer, Bounds> bounds, Consumer<GuiGraphicsExtractor> preview) {
        this.id = id; this.name = name; this.description = description; this.bounds = bounds; this.preview = preview;
    }

    public String id() { return id; }
    public String name() { return name; }
    public String description() { return description; }
    @Override public Bounds bounds(int width, int height) { return bounds.apply(width, height); }
    @Override public void render(GuiGraphicsExtractor graphics, Consumer<GuiGraphicsExtractor> drawer) { drawer.accept(graphics); }
    public void preview(GuiGraphicsExtractor graphics) { preview.accept(graphics); }
}
