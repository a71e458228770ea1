/*
 * Client-side HUD for generator progress: receive() stores frames from the server, and render()
 * draws the latest one through the shared HUD element only when the player is in the frame's
 * dimension, within its radius, and the frame is under five seconds old. bounds() places a
 * fixed-height panel by anchor and offset and clamps it to the screen. draw() fills that panel
 * with a title, level, label, two progress bars and a location line. clear() drops the frame, for
 * example on disconnect.
 */
package dev.ralvifen.spcobblegen.client;

import dev.ralvifen.spcobblegen.GeneratorHud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CobbleHud {
    public static GeneratorHud.View view;
    /**
     * Counts panels actually rendered; render() increments it after each draw.
     */
    public static long drawn;
    private static long received;

    public static void receive(GeneratorHud.View next) {
        view = next;
        // Receipt time in nanoseconds, compared in render() to hide frames older than five
        // seconds.
        received = System.nanoTime();
    }

    public static void clear() {
        view = null;
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        GeneratorHud.View v = view;
        // Hidden when stale (no frame for 5 seconds), in another dimension or out of range
        if (v == null || !v.visible || mc.level == null || mc.player == null || mc.gui.hud.isHidden() || mc.gui.screen() != null || !mc.level.dimension().identifier().toString().equals(v.dimension) || System.nanoTime() - received > 5_000_000_000L) return;
        double dx = mc.player.getX() - v.x - .5, dy = mc.player.getY() - v.y - .5, dz = mc.player.getZ() - v.z - .5;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A radius of 0 hides the panel entirely; distance is measured from the block centre,
        // hence the .5 offsets above.
        if (distance > v.radius || v.radius == 0) return;
        CobbleHudIntegration.HUD.render(g, gg -> draw(gg, v, distance));
        drawn++;
    }

    public record Bounds(int x, int y, int width, int height) {}

    public static Bounds bounds(int width, int height, GeneratorHud.View v) {
        // Width is at most 248 and shrinks to leave 6 pixels per side on narrow screens; any
        // anchor other than TOP_LEFT or TOP_CENTER measures offsetX from the right edge.
        int w = Math.min(248, width - 12), h = 78;
        int x = switch (v.anchor) {
            case "TOP_LEFT" -> v.offsetX;
            case "TOP_CENTER" -> (width - w) / 2 + v.offsetX;
            default -> width - w - v.offsetX;
        };
        // Clamping keeps a 4-pixel margin, e.g. width 400 with TOP_LEFT and offsetX 500 gives x =
        // 400 - 248 - 4 = 148.
        return new Bounds(Math.max(4, Math.min(x, width - w - 4)), Math.max(4, Math.min(v.offsetY, height - h - 4)), w, h);
    }

    public static void draw(GuiGraphicsExtractor g, GeneratorHud.View v, double distance) {
        Minecraft mc = Minecraft.getInstance();
        Bounds b = bounds(g.guiWidth(), g.guiHeight(), v);
        int x = b.x(), y = b.y(), w = b.width(), h = b.height();
        g.fill(x, y, x + w, y + h, 0xE8172522);
        g.fill(x, y, x + 2, y + h, 0xFFE7C76C);
        g.fill(x + 2, y, x + w, y + 1, 0xFF536549);
        g.item(new ItemStack(Items.COBBLESTONE), x + 7, y + 5);
        text(g, mc, "SP COBBLE GEN", x + 29, y + 7, w - 85, 0xFFE7C76C);
        text(g, mc, ConfigScreen.tr("hud.level", v.level).getString(), x + w - 53, y + 7, 48, 0xFFE7C76C);
        // A label sent by the server wins; otherwise required 0 marks the top level and shows the
        // max text instead of a count.
        String label = v.label.isEmpty() ? (v.required == 0 ? ConfigScreen.tr("hud.max", v.name) : ConfigScreen.tr("hud.count", v.name, v.current, v.required)).getString() : v.label;
        text(g, mc, label, x + 8, y + 24, w - 16, 0xFFDFE9DD);
        bar(g, x + 8, y + 36, w - 16, v.progress, 0xFF74C69D);
        text(g, mc, ConfigScreen.tr("hud.points", v.points, v.pointProgress, v.blocksPerPoint).getString(), x + 8, y + 45, w - 16, 0xFFB7CDB9);
        // A blocksPerPoint of 0 or less draws an empty bar instead of dividing by zero.
        bar(g, x + 8, y + 57, w - 16, v.blocksPerPoint <= 0 ? 0 : (float) v.pointProgress / v.blocksPerPoint, 0xFFD6B86B);
        text(g, mc, ConfigScreen.tr("hud.location", v.x, v.y, v.z, (int) Math.ceil(distance)).getString(), x + 8, y + 66, w - 16, 0xFF8CA99B);
    }

    private static void text(GuiGraphicsExtractor g, Minecraft mc, String s, int x, int y, int w, int color) {
        g.text(mc.font, mc.font.plainSubstrByWidth(s, w), x, y, color);
    }

    private static void bar(GuiGraphicsExtractor g, int x, int y, int w, float value, int color) {
        g.fill(x, y, x + w, y + 4, 0xFF30453D);
        // Value is clamped to 0..1 so overfull progress never draws past the track.
        g.fill(x, y, x + (int) (w * Math.max(0, Math.min(1, value))), y + 4, color);
    }
}
