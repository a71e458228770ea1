/*
 * Drives the admin panel from the client side. Each request goes through AdminClient.send, and one
 * game tick lets the server answer. The reply message, page titles and rows are then read from
 * AdminClient.view, and the settings store is checked for what the server kept. Further tests open
 * the local HUD position editor through the panel's configure action, and ask the registered
 * personal HUD element for its bounds and drawings.
 */
package dev.ralvifen.spcobblegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralvifen.spcobblegen.client.HudPositionScreen;
import dev.ralvifen.spcore.admin.AdminNetwork;
import dev.ralvifen.spcore.api.admin.AdminPanel;
import dev.ralvifen.spcore.client.AdminClient;
import dev.ralvifen.spcore.client.hud.HudElement;
import dev.ralvifen.spcore.client.hud.HudRegistry;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11-13: the admin panel round trip, the HUD position editor and the personal HUD element. */
class AdminTest {
    /**
     * Tags each request with the last revision the client saw for this module, which lets the
     * server refuse it once the settings have moved on. One tick carries both the request and its
     * answer.
     */
    private static String ask(Game game, String page, String action, String row, Map<String, String> values) {
        AdminClient.send("sp_cobble_gen", page, action, row, values, AdminClient.view.revisions.get("sp_cobble_gen"));
        game.tick(1);
        return AdminClient.view.message;
    }

    /**
     * A request with empty module, page, action, row and revision. It loads the view and the
     * authorized flag before any row is read.
     */
    private static void refresh(Game game) {
        AdminClient.send("", "", "", "", Map.of(), "");
        game.tick(1);
    }

    /**
     * Finds a page by id in the first module of the last view, and throws if the page is missing.
     */
    private static AdminPanel.Page page(String id) {
        return AdminClient.view.modules.getFirst().pages().stream().filter(p -> p.id().equals(id)).findFirst().orElseThrow();
    }

    /**
     * Turns a row's or action's fields into an editable id-to-value map, which is the form a
     * request sends back.
     */
    private static Map<String, String> values(List<AdminPanel.Field> fields) {
        Map<String, String> values = new HashMap<>();
        fields.forEach(f -> values.put(f.id(), f.value()));
        return values;
    }

    private static Map<String, String> row(String page, String row) {
        return values(page(page).rows().stream().filter(r -> r.id().equals(row)).findFirst().orElseThrow().fields());
    }

    @Test
    void adminPanelEditsEveryPageAndSavesTheSettings(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.player.setPermissionLevel(2);
            refresh(game);
            assertTrue(AdminClient.view.authorized);
            // Each page is sent its own current values with one change, so the request carries
            // every field the server expects and nothing more.
            Map<String, String> general = row("general", "general");
            general.put("enabled", "false");
            assertTrue(ask(game, "general", "edit", "general", general).startsWith("Saved."));
            Map<String, String> hud = row("hud", "hud");
            hud.put("hudRadius", "40");
            assertTrue(ask(game, "hud", "configure", "hud", hud).startsWith("Saved."));
            Map<String, String> level = row("levels", "1");
            level.put("name", "Second");
            assertTrue(ask(game, "levels", "edit", "1", level).startsWith("Saved."));
            var add = page("levels").actions().stream().filter(a -> a.id().equals("add")).findFirst().orElseThrow();
            assertTrue(ask(game, "levels", "add", "", values(add.fields())).startsWith("Saved."));
            // After the add, five levels exist and "next" pages the list. Page 2 starts at row 4,
            // and removing that row leaves four levels.
            assertEquals("Action completed.", ask(game, "levels", "next", "", Map.of()));
            assertEquals("Levels 2", page("levels").title());
            assertEquals("4", page("levels").rows().getFirst().id());
            assertTrue(ask(game, "levels", "remove", "4", Map.of()).startsWith("Saved."));
            assertEquals("Action completed.", ask(game, "levels", "previous", "", Map.of()));
            Map<String, String> smelt = row("skills", "smelt");
            smelt.put("prerequisite", "ore");
            assertTrue(ask(game, "skills", "edit", "smelt", smelt).startsWith("Saved."));
            // An empty JSON array for mappings clears every compression mapping, as the last
            // assertion shows.
            assertTrue(ask(game, "resources", "edit", "resources", Map.of("mappings", "[]")).startsWith("Saved."));

            GeneratorConfig config = game.store().copyConfig();
            assertFalse(config.enabled);
            assertEquals(40, config.hudRadius);
            assertEquals("Second", config.tiers.get(1).name);
            assertEquals(4, config.tiers.size());
            assertEquals("ore", config.skills.skill("smelt").prerequisite);
            assertTrue(config.skills.compression.isEmpty());
        }
    }

    @Test
    void adminRequestsAreRefusedWhenStaleUnauthorizedUnknownOrInvalid(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.player.setPermissionLevel(2);
            refresh(game);
            Map<String, String> hud = row("hud", "hud");
            // Each refusal has its own message: a radius of 999 is out of range, an extra field is
            // unknown, a page given another page's row is refused, and the first level cannot be
            // removed.
            hud.put("hudRadius", "999");
            assertEquals("Progress bar radius must be 0–256 blocks (0 = hidden).", ask(game, "hud", "edit", "hud", hud));
            hud.put("extra", "1");
            assertEquals("Missing or unknown fields.", ask(game, "hud", "edit", "hud", hud));
            assertEquals("Unknown row.", ask(game, "general", "edit", "hud", Map.of()));
            assertEquals("Keep the first level.", ask(game, "levels", "remove", "0", Map.of()));
            // A revision taken before a server-side settings change makes the next request stale,
            // even though its fields are valid.
            String old = AdminClient.view.revisions.get("sp_cobble_gen");
            game.settings(c -> c.hudRadius = 7);
            AdminClient.send("sp_cobble_gen", "hud", "edit", "hud", row("hud", "hud"), old);
            game.tick(1);
            assertEquals("Settings changed. Cancel and reload.", AdminClient.view.message);

            // At permission level 0 the request is refused, the view loses its modules, and the
            // hudRadius of 7 set on the server stays.
            game.player.setPermissionLevel(0);
            assertEquals("Game-master permission required.", ask(game, "hud", "edit", "hud", Map.of()));
            assertFalse(AdminClient.view.authorized);
            assertTrue(AdminClient.view.modules.isEmpty());
            assertEquals(7, game.store().data.config.hudRadius);
        }
    }

    @Test
    void hudPositionEditorPreviewsAndSavesOneConfigureRequest(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.player.setPermissionLevel(2);
            game.build();
            game.tick(10);
            // After the key press and refresh, the configure action on the HUD page answers "Open
            // local editor" and opens HudPositionScreen instead of saving.
            game.client.keyPressed(256);
            refresh(game);
            assertEquals("Open local editor", ask(game, "hud", "configure", "hud", Map.of()));
            HudPositionScreen editor = assertInstanceOf(HudPositionScreen.class, game.client.gui.screen());
            ((EditBox) editor.widget("Progress label")).type("{current} of {required}");
            ((AbstractSliderButton) editor.widget("X: 171")).setValue(0);
            GuiGraphicsExtractor frame = game.client.render();
            assertTrue(frame.texts.contains("0 of 100"));
            assertTrue(frame.drawn.contains("text 'SP COBBLE GEN' 33,87"));

            // Save sends one configure request. After a tick the pause screen is back, and the
            // config holds anchor TOP_LEFT, X offset 4 and the new label.
            editor.press("Save");
            game.tick(1);
            assertInstanceOf(PauseScreen.class, game.client.gui.screen());
            GeneratorConfig config = game.store().data.config;
            assertEquals(List.of("TOP_LEFT", 4, "{current} of {required}"), List.of(config.hudAnchor, config.hudOffsetX, config.hudText));

            // The second save gets no server tick. After 102 client ticks with no answer, the
            // editor shows a timeout message.
            ask(game, "hud", "configure", "hud", Map.of());
            game.client.gui.screen().press("Save");
            for (int i = 0; i < 102; i++) game.client.tick();
            assertTrue(game.client.render().texts.contains("No answer from the server."));
        }
    }

    @Test
    void personalHudElementGivesBoundsAndDrawsTheSampleOrTheLiveFrame(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            var element = HudRegistry.elements().stream().filter(e -> e.id().equals("sp_cobble_gen:progress")).findFirst().orElseThrow();
            // With no generator, the element reports bounds at y 8 on a 427 by 240 screen and the
            // layout draws sample texts. Once a generator is near, the bounds move to y 80 and
            // preview draws the live progress line.
            assertEquals(new HudElement.Bounds(171, 8, 248, 78), element.bounds(427, 240));
            GuiGraphicsExtractor layout = new GuiGraphicsExtractor(427, 240);
            HudRegistry.drawLayout(layout, game.client.font);
            assertTrue(layout.texts.containsAll(List.of("SP Cobble Gen", "SP COBBLE GEN", "120 / 400 blocks")));

            game.build();
            game.tick(10);
            assertEquals(new HudElement.Bounds(171, 80, 248, 78), element.bounds(427, 240));
            GuiGraphicsExtractor live = new GuiGraphicsExtractor(427, 240);
            element.preview(live);
            assertTrue(live.texts.contains("Level 1: 0 / 100 blocks"));
        }
    }
}
