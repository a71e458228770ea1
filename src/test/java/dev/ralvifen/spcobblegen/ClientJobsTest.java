/*
 * Client-side tests that build a generator, tick the game and check what the client renders, what
 * its buttons do and what reaches the chat. The helpers below read the texts of a freshly rendered
 * frame and find widgets on the open screen by label, so each check goes through the UI. The tests
 * cover when the HUD panel hides, how the skills screen buys ranks and reacts to stale settings or
 * distance, and the pause-menu settings editor with its permission, staleness and load-error
 * paths.
 */
package dev.ralvifen.spcobblegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralvifen.spcobblegen.client.CobbleHud;
import dev.ralvifen.spcobblegen.client.ConfigScreen;
import dev.ralvifen.spcobblegen.client.SkillsScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 (client side), 7 (client side) and 10. */
class ClientJobsTest {
    /**
     * Renders a new frame on each call, so the texts show the state at that moment.
     */
    private static List<String> shown(Game game) { return game.client.render().texts; }
    private static Screen screen(Game game) { return game.client.gui.screen(); }
    /**
     * Fails the test when the box rejects the text. Rejections that are expected are checked by
     * calling type directly.
     */
    private static void type(Game game, String field, String text) { assertTrue(((EditBox) screen(game).widget(field)).type(text)); }

    @Test
    void hudPanelShowsTheNearGeneratorAndHidesWhenItShould(@TempDir Path dir) throws InterruptedException {
        try (Game game = new Game(dir)) {
            game.build();
            game.tick(10);
            // After ten ticks a frame has arrived. Its last line gives the generator position and
            // the distance to it.
            assertTrue(shown(game).containsAll(List.of("SP COBBLE GEN", "Level 1", "Level 1: 0 / 100 blocks", "Skill points: 0 • next 0 / 100", "1 64 0 • 4 m")));
            // With no new frame for over five seconds the panel disappears, and ticking again
            // brings it back.
            Thread.sleep(5100);
            assertFalse(shown(game).contains("SP COBBLE GEN"), "no frame for 5 seconds");
            game.tick(10);
            // The panel also hides while the HUD is hidden, while the pause screen is open, and
            // when the player stands 30 blocks along x, outside the default radius.
            game.client.gui.hud.setHidden(true);
            assertFalse(shown(game).contains("SP COBBLE GEN"));
            game.client.gui.hud.setHidden(false);
            game.client.keyPressed(256);
            assertFalse(shown(game).contains("SP COBBLE GEN"));
            game.client.keyPressed(256);
            game.player.setPos(30.5, 65, 3.5);
            assertFalse(shown(game).contains("SP COBBLE GEN"));
            game.player.setPos(1.5, 65, 3.5);
            // In the nether the panel goes away. Back in the overworld it returns once new frames
            // come.
            game.player.teleportTo(game.server.getLevel(Level.NETHER), 1.5, 65, 3.5);
            game.tick(1);
            assertFalse(shown(game).contains("SP COBBLE GEN"));
            game.player.teleportTo(game.server.overworld(), 1.5, 65, 3.5);
            game.tick(10);
            assertTrue(shown(game).contains("SP COBBLE GEN"));
            // A radius of 0 turns the panel off, and removing the player clears CobbleHud.view.
            game.settings(c -> c.hudRadius = 0);
            game.tick(10);
            assertFalse(shown(game).contains("SP COBBLE GEN"));
            game.server.getPlayerList().remove(game.player);
            assertNull(CobbleHud.view);
        }
    }

    @Test
    void skillsScreenBuysRanksPollsAndClosesWhenTheGeneratorIsGone(@TempDir Path dir) throws InterruptedException {
        try (Game game = new Game(dir)) {
            game.build();
            // Three points are given directly, and /slvl opens SkillsScreen showing them with ore
            // luck at rank 0 of 5.
            game.progress().points = 3;
            game.command("/slvl");
            SkillsScreen skills = assertInstanceOf(SkillsScreen.class, screen(game));
            assertTrue(shown(game).containsAll(List.of("Level 1 • 3 skill points", "Ore luck", "Rank 0 / 5")));
            game.tick(3);
            Thread.sleep(120);
            // One purchase spends one point, and the screen shows rank 1 and "Rank learned.".
            assertTrue(skills.press("Upgrade"));
            game.tick(2);
            assertEquals(1, game.progress().ranks.get("ore"));
            assertTrue(shown(game).containsAll(List.of("Level 1 • 2 skill points", "Rank 1 / 5", "Rank learned.")));
            // Selecting the treasure entry shows its name and its description.
            assertTrue(skills.press("Treasure 1"));
            assertTrue(shown(game).contains("Treasure"));
            assertTrue(shown(game).stream().anyMatch(text -> text.startsWith("Raises the chance")));

            // Changing blocksPerPoint on the server makes the open screen stale. The next purchase
            // is refused with a reopen message, and no treasure rank is added.
            game.settings(c -> c.skills.blocksPerPoint = 50);
            Thread.sleep(120);
            game.tick(3);
            assertTrue(skills.press("Upgrade"));
            game.tick(2);
            assertTrue(shown(game).contains("Settings changed; reopen the menu."));
            assertFalse(game.progress().ranks.containsKey("treasure"));

            // Standing 100 blocks away closes the screen within the ticks that follow and posts an
            // out-of-range chat line.
            game.player.setPos(100, 65, 100);
            Thread.sleep(120);
            game.tick(22);
            assertNull(screen(game));
            assertEquals("The generator is out of range.", game.client.gui.chat().getLast().getString());
        }
    }

    @Test
    void pauseMenuEditorEditsEverySubScreenAndSaves(@TempDir Path dir) throws IOException {
        try (Game game = new Game(dir)) {
            game.player.setPermissionLevel(2);
            game.client.keyPressed(256);
            // For a game master the pause screen has an editor button, and pressing it opens
            // ConfigScreen.
            assertTrue(screen(game).press("SP Cobble GEN"));
            assertInstanceOf(ConfigScreen.class, screen(game));
            // Adding a level appends a fifth one with a total of 1600 blocks.
            screen(game).press("Add level");
            assertTrue(shown(game).contains("5. Level 5 (1600)"));
            screen(game).press("<");

            screen(game).press("1. Level 1 (0)");
            // The first level's total is locked, so typing into it is rejected.
            assertFalse(((EditBox) screen(game).widget("Total blocks to unlock")).type("5"));
            type(game, "Name", "Start");
            screen(game).press("Blocks");
            screen(game).press("Add");
            // The search narrows the block list and picking diamond ore adds it to the pool with
            // its share. Its weight is then edited: -1 is refused and 30 is applied.
            type(game, "Search", "diamond_o");
            screen(game).press("minecraft:diamond_ore");
            screen(game).press("minecraft:diamond_ore 9.1%");
            type(game, "Weight", "-1");
            screen(game).press("Apply");
            assertTrue(shown(game).contains("Invalid value."));
            type(game, "Weight", "30");
            screen(game).press("Apply");
            screen(game).press("Back");

            screen(game).press("HUD and effects (radius 20)");
            // A radius of 300 is refused with the range message, and 30 is accepted.
            type(game, "Radius (0 hides)", "300");
            screen(game).press("Apply");
            assertTrue(shown(game).contains("Radius must be 0–256; labels single-line, at most 160 characters."));
            type(game, "Radius (0 hides)", "30");
            screen(game).press("Apply");

            screen(game).press("Skills");
            // Auto-smelt gets one more rank through "+", so six ranks are saved. A non-number
            // effect keeps Back from leaving and shows "Invalid value.". Pressing "No
            // prerequisite" sets ore, as the saved file shows.
            screen(game).press("Auto-smelt");
            screen(game).press("+");
            type(game, "Total effect %", "abc");
            screen(game).press("Back");
            assertTrue(shown(game).contains("Invalid value."));
            type(game, "Total effect %", "100");
            screen(game).press("No prerequisite");
            screen(game).press("Back");
            // A compression mapping from emerald to diamond block is built with two searches and
            // listed with an arrow.
            screen(game).press("Compression mappings");
            screen(game).press("Add");
            type(game, "Search", "emerald");
            screen(game).press("minecraft:emerald");
            type(game, "Search", "diamond_block");
            screen(game).press("minecraft:diamond_block");
            screen(game).press(">");
            assertTrue(shown(game).stream().anyMatch(text -> text.startsWith("minecraft:emerald → minecraft:diamond")));
            screen(game).press("Back");
            screen(game).press("Back");

            // Save writes settings.json, which is read back here through the mod's own JSON
            // settings.
            screen(game).press("Save");
            assertInstanceOf(PauseScreen.class, screen(game));
            GeneratorConfig saved = WorldStore.JSON.fromJson(Files.readString(dir.resolve("config/sp-cobble-gen/settings.json")), GeneratorConfig.class);
            assertEquals(5, saved.tiers.size());
            assertEquals("Start", saved.tiers.getFirst().name);
            assertEquals(30, saved.tiers.getFirst().ores.getLast().weight);
            assertEquals(30, saved.hudRadius);
            assertEquals(6, saved.skills.skill("smelt").ranks.size());
            assertEquals("ore", saved.skills.skill("smelt").prerequisite);
            assertEquals("minecraft:diamond_block", saved.skills.compression.get("minecraft:emerald"));
        }
    }

    @Test
    void theEditorIsForGameMastersAndRefusesAStaleSave(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            // Without permission the pause screen has no editor button, so looking it up throws.
            game.client.keyPressed(256);
            assertThrows(IllegalStateException.class, () -> screen(game).widget("SP Cobble GEN"));
            game.client.keyPressed(256);
            game.player.setPermissionLevel(2);
            game.client.keyPressed(256);
            screen(game).press("SP Cobble GEN");
            // A server-side change made after the editor opened makes its save stale. The editor
            // stays open and shows a reopen message.
            game.settings(c -> c.hudRadius = 5);
            screen(game).press("Save");
            assertInstanceOf(ConfigScreen.class, screen(game));
            assertTrue(shown(game).contains("Settings changed; reopen the menu."));
        }
    }

    @Test
    void theEditorShowsWhyTheWorldDataCouldNotLoad(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("world"));
        // A world file holding a JSON array cannot load. The editor shows the load error, and Back
        // returns to the pause screen.
        Files.writeString(dir.resolve("world/sp-cobble-gen.json"), "[]");
        try (Game game = new Game(dir)) {
            game.player.setPermissionLevel(2);
            game.client.keyPressed(256);
            screen(game).press("SP Cobble GEN");
            assertTrue(shown(game).stream().anyMatch(text -> text.startsWith("Cannot load SP Cobble GEN")));
            screen(game).press("Back");
            assertInstanceOf(PauseScreen.class, screen(game));
        }
    }
}
