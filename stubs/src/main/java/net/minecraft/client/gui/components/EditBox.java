// Stand-in for Minecraft's EditBox: text with a length limit, a responder called on every change,
// a hint and an editable flag.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * This stub has no cursor, selection, filter or key typing. The text changes only through setValue
 * and type.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }

    public String getValue() { return value; }
    public void setMaxLength(int length) { maxLength = length; if (value.length() > length) setValue(value); }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setEditable(boolean editable) { this.editable = editable; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    /** The player selects all and types: refused when the box cannot take input. */
    public boolean type(String text) {
        if (!editable || !active || !visible) return false;
        setValue(text);
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        String shown = value.isEmpty() && hint != null ? hint.getString() : value;
        graphics.text(font, font.plainSubstrByWidth(shown, width - 8), getX() + 4, getY() + (height - 8) / 2, editable ? 0xFFE0E0E0 : 0xFF707070);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { output.add(getMessage()); }
}
