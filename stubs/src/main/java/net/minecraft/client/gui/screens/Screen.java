// Stand-in for Minecraft's Screen: widgets built by init, rebuilt on demand, drawn over the
// background; Escape closes. widget() and press() are how a run finds and clicks a widget.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; font = minecraft.font; this.width = width; this.height = height;
        rebuildWidgets();
    }

    protected void init() { }

    protected void rebuildWidgets() { children.clear(); focused = null; init(); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { children.add(widget); return widget; }

    public List<GuiEventListener> children() { return children; }
    protected void setInitialFocus(GuiEventListener listener) { focused = listener; }

    public void tick() { }
    public void removed() { }
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { minecraft.gui.setScreen(null); }

    @Override public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key == 256 && shouldCloseOnEsc()) { onClose(); return true; }
        // Apart from Escape, keys go only to the focused listener. Unlike the game, there is no
        // Tab or arrow-key focus navigation.
        return focused != null && focused.keyPressed(key, scanCode, modifiers);
    }

    /**
     * This is a flat translucent fill. The game draws a blurred world or a menu background.
     */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) { graphics.fill(0, 0, width, height, 0xC0101010); }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (GuiEventListener child : List.copyOf(children)) if (child instanceof AbstractWidget widget) widget.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** The first widget whose message (a label, or an edit box's name) reads the text. */
    public AbstractWidget widget(String text) {
        return children.stream().filter(c -> c instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(text))
            .map(AbstractWidget.class::cast).findFirst().orElseThrow(() -> new IllegalStateException("No widget '" + text + "' on " + title.getString()));
    }

    /** Clicks the middle of the widget; false when it is inactive. */
    public boolean press(String text) {
        AbstractWidget w = widget(text);
        return w.mouseClicked(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
    }
}
