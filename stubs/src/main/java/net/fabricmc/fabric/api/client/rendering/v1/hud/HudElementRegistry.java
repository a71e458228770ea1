// Stand-in for Fabric's HUD element registry: the ordered HUD layers, vanilla ones included.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /**
     * Only hotbar and chat layers exist here, drawn as a dark bar and the last ten chat lines;
     * Fabric has every vanilla layer.
     */
    private static final List<Map.Entry<Identifier, HudElement>> LAYERS = new ArrayList<>(List.of(
        Map.entry(VanillaHudElements.HOTBAR, (g, d) -> g.fill(g.guiWidth() / 2 - 91, g.guiHeight() - 22, g.guiWidth() / 2 + 91, g.guiHeight(), 0x80000000)),
        Map.entry(VanillaHudElements.CHAT, (g, d) -> {
            var chat = Minecraft.getInstance().gui.chat();
            for (int i = 0; i < Math.min(10, chat.size()); i++) g.text(Minecraft.getInstance().font, chat.get(chat.size() - 1 - i).getString(), 2, g.guiHeight() - 40 - i * 9, -1);
        })));

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        int index = LAYERS.stream().map(Map.Entry::getKey).toList().indexOf(before);
        if (index < 0) throw new IllegalArgumentException("No HUD element " + before);
        LAYERS.add(index, Map.entry(id, element));
    }

    /** The host draws every layer in order each frame. */
    public static List<HudElement> layers() { return LAYERS.stream().map(Map.Entry::getValue).toList(); }
}
