/*
 * Registers the generator panel as a personal HUD element, using the live frame when one is
 * visible and a fixed sample otherwise, so the panel can always be sized and drawn.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.GeneratorHud;
import dev.ralvifen.spcore.client.hud.HudElement;
import dev.ralvifen.spcore.client.hud.HudRegistry;
import dev.ralvifen.spcore.client.hud.PersonalHudElement;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class CobbleHudIntegration {
    /**
     * The sample shows 120 of 400 blocks, which matches its progress of .3.
     */
    static GeneratorHud.View sample() {
        if (CobbleHud.view != null && CobbleHud.view.visible) return CobbleHud.view;
        GeneratorHud.View v = new GeneratorHud.View(); v.anchor = "TOP_RIGHT"; v.offsetX = 8; v.offsetY = 8; v.name = "Level 2";
        v.level = 2; v.current = 120; v.required = 400; v.points = 3; v.pointProgress = 20; v.blocksPerPoint = 100;
        v.progress = .3F; v.label = "120 / 400 blocks"; return v;
    }
    public static final PersonalHudElement HUD = new PersonalHudElement("sp_cobble_gen:progress", "SP Cobble Gen", "Generator progress",
        (w, h) -> { var b = CobbleHud.bounds(w, h, sample()); return new HudElement.Bounds(b.x(), b.y(), b.width(), b.height()); },
        g -> CobbleHud.draw(g, sample(), 6));
    public static void register() { HudRegistry.register(HUD); }
}
