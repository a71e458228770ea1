// SP Core replacement (stubs/): the personal HUD elements, and the layout editor's drawing of them.
package dev.ralvifen.spcore.client.hud;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class HudRegistry {
    private static final Map<String, PersonalHudElement> ELEMENTS = new LinkedHashMap<>();

    public static void register(PersonalHudElement element) {
        if (ELEMENTS.putIfAbsent(element.id(), element) != null) throw new IllegalArgumentException("HUD element " + element.id() + " is already registered");
    }

    public static List<PersonalHudElement> elements() { return List.copyOf(ELEMENTS.values()); }

    /** The layout editor: each element's frame at its bounds, its name, and its preview inside. */
    public static void drawLayout(GuiGraphicsExtractor graphics, Font font) {
        for (PersonalHudElement element : ELEMENTS.values()) {
            HudElement.Bounds b = element.bounds(graphics.guiWidth(), graphics.guiHeight());
            graphics.fill(b.x() - 1, b.y() - 1, b.x() + b.width() + 1, b.y() + b.height() + 1, 0x80FFFFFF);
            graphics.text(font, element.name(), b.x(), b.y() - 10, -1);
            element.preview(graphics);
        }
    }
}
