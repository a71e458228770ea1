// Stand-in for Minecraft's AbstractButton.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }

    public abstract void onPress(InputWithModifiers input);

    /**
     * This always passes no modifiers, whatever the click was.
     */
    @Override public void onClick(double mouseX, double mouseY) { onPress(InputWithModifiers.NONE); }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) { extractContents(graphics, mouseX, mouseY, delta); }

    /** A plain button: its face and its centred label, grey when inactive. */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The game draws a button sprite. This stub draws a flat fill, with no hovered look.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, active ? 0xFF6F6F6F : 0xFF3A3A3A);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, active ? -1 : 0xFFA0A0A0);
    }

    protected void defaultButtonNarrationText(NarrationElementOutput output) { output.add(getMessage()); }
}
