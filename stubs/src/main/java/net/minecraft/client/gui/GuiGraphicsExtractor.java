// Stand-in for Minecraft's GuiGraphicsExtractor: records what is drawn (fills, texts, items with
// positions) so a run can read a frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Nothing is actually drawn. Each call only appends a line of text to drawn, and text calls also
 * add the string to texts. The font is ignored, and only fill records the colour.
 */
public class GuiGraphicsExtractor {
    private final int width, height;
    public final List<String> drawn = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) { this.width = width; this.height = height; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public void fill(int x1, int y1, int x2, int y2, int color) { drawn.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color)); }
    public void item(ItemStack stack, int x, int y) { drawn.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + x + "," + y); }
    public void text(Font font, String text, int x, int y, int color) { texts.add(text); drawn.add("text '" + text + "' " + x + "," + y); }
    public void text(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y, color); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color) { text(font, text.text(), x, y, color); }
    public void centeredText(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x - font.width(text.getString()) / 2, y, color); }
}
