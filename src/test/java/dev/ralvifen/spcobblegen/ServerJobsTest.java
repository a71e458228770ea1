/*
 * Server-side tests of the skill effects on drops, the /sgen, /slvl and /sreset commands, the boss
 * bar for players without the mod, the purchase checks, and how the world file is saved, migrated
 * and left alone when it cannot load. Each test runs a Game on a fresh temporary directory.
 * Results come from dropped items, received messages, the progress record or the JSON files on
 * disk.
 */
package dev.ralvifen.spcobblegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4, 5, 6 (server side), 7 (server side), 8 and 9. */
class ServerJobsTest {
    /**
     * Builds a stack from an item id, used for tools and payment.
     */
    private static ItemStack stack(String id, int count) { return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)), count); }

    @Test
    void skillDropsSmeltDoubleAndCompressButSilkTouchKeepsTheRawDrop(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            // Every rank of smelt, double and compress is set to 100% effect, so each skill
            // applies to every block once rank 1 is owned.
            game.settings(c -> {
                c.tiers.getFirst().ores = new ArrayList<>(List.of(new GeneratorConfig.Ore("minecraft:iron_ore", 1)));
                for (String id : List.of("smelt", "double", "compress")) c.skills.skill(id).ranks.forEach(rank -> rank.effect = 100);
            });
            game.build();
            List.of("smelt", "double", "compress").forEach(id -> game.progress().ranks.put(id, 1));
            game.mine(1);
            // One iron ore with all three skills drops one iron block and one ingot. With a
            // silk-touch pickaxe in slot 0, the raw ore drops unchanged.
            assertEquals("[1 minecraft:iron_block, 1 minecraft:iron_ingot]", game.level.droppedItems.toString());

            game.level.droppedItems.clear();
            ItemStack pickaxe = stack("minecraft:diamond_pickaxe", 1);
            pickaxe.enchant(game.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH), 1);
            game.player.getInventory().setItem(0, pickaxe);
            game.mine(1);
            assertEquals("[1 minecraft:iron_ore]", game.level.droppedItems.toString());
        }
    }

    @Test
    void sgenDescribesTheNearestGeneratorOrSaysGenerationIsOff(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.build();
            List<String> lines = game.command("/sgen");
            // The lines give the position and level, then mined and remaining blocks, then each
            // ore's share with two decimals.
            assertEquals("Generator at 1 64 0: Level 1 (Level 1)", lines.get(0));
            assertEquals("Mined: 0 / 100 (100 to next level)", lines.get(1));
            assertTrue(lines.contains("minecraft:coal_ore: 20.00%"));
            // With generation off the command answers with one line only.
            game.settings(c -> c.enabled = false);
            assertEquals(List.of("SP Cobble GEN generators are disabled."), game.command("/sgen"));
        }
    }

    @Test
    void playersWithoutTheModGetABossBarThatFollowsTheGenerator(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            // A second player without the mod gets the boss bar, while the modded player is not on
            // their own bar.
            ServerPlayer vanilla = game.join("Vanilla", false);
            game.build();
            game.tick(10);
            var bar = GeneratorStatus.barFor(vanilla);
            assertTrue(bar.getPlayers().contains(vanilla));
            assertEquals("Level 1 Level 1: 0 / 100", bar.getName().getString());
            assertFalse(GeneratorStatus.barFor(game.player).getPlayers().contains(game.player));

            // The bar title follows hudText, and its progress is mined over required: 1 of 100
            // gives 0.01.
            game.settings(c -> c.hudText = "{current} of {required}");
            game.mine(1);
            game.tick(10);
            assertEquals("1 of 100", GeneratorStatus.barFor(vanilla).getName().getString());
            assertEquals(0.01F, GeneratorStatus.barFor(vanilla).getProgress(), 1e-6);

            // Moving 500 blocks away removes the bar, and so does leaving the server.
            vanilla.setPos(500, 65, 500);
            game.tick(10);
            assertNull(GeneratorStatus.barFor(vanilla));
            vanilla.setPos(1.5, 65, 3.5);
            game.tick(10);
            game.server.getPlayerList().remove(vanilla);
            game.tick(10);
            assertNull(GeneratorStatus.barFor(vanilla));
        }
    }

    @Test
    void slvlNeedsTheModAndANearGenerator(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            // Without a generator /slvl reports the 32-block search. A player without the mod is
            // told to install it.
            assertEquals(List.of("No generator within 32 blocks."), game.command("/slvl"));
            game.build();
            ServerPlayer vanilla = game.join("Vanilla", false);
            game.server.getCommands().performPrefixedCommand(vanilla.createCommandSourceStack(), "/slvl");
            assertEquals("Install SP Cobble GEN on your client to open the skill menu.", vanilla.receivedMessages.getLast().getString());
        }
    }

    @Test
    void purchasesCheckPointsLevelPrerequisiteAndItemsAndTakeTheCost(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.build();
            ServerPlayer player = game.player;
            WorldStore.Progress progress = game.progress();
            // buy returns a result code. With no points, rank 0 gives needPoints, and asking for
            // rank 1 before owning rank 0 gives stale.
            assertEquals("needPoints", SkillNetwork.buy(player, Game.SPOT, "ore", 0));
            assertEquals("stale", SkillNetwork.buy(player, Game.SPOT, "ore", 1));
            progress.points = 10;
            // Compress has an unmet prerequisite. Ore rank 1 also costs items: 16 of the 20 ingots
            // are taken, and the two ore ranks together take 3 of the 10 points.
            assertEquals("needPrerequisite", SkillNetwork.buy(player, Game.SPOT, "compress", 0));
            assertEquals("bought", SkillNetwork.buy(player, Game.SPOT, "ore", 0));
            assertEquals("needItems", SkillNetwork.buy(player, Game.SPOT, "ore", 1));
            player.getInventory().setItem(3, stack("minecraft:iron_ingot", 20));
            assertEquals("bought", SkillNetwork.buy(player, Game.SPOT, "ore", 1));
            assertEquals(7, progress.points);
            assertEquals(4, player.getInventory().getItem(3).getCount());
            assertEquals("needLevel", SkillNetwork.buy(player, Game.SPOT, "ore", 2));

            // In creative mode compress is bought without its prerequisite and without points, so
            // ore 2 and compress 1 make 3 ranks.
            player.setGameMode(GameType.CREATIVE);
            assertEquals("bought", SkillNetwork.buy(player, Game.SPOT, "compress", 0));
            assertEquals(7, progress.points);
            assertEquals(3, progress.ranks.get("ore") + progress.ranks.get("compress"));
            player.setPos(100, 65, 100);
            // Standing 100 blocks from the spot makes the purchase outOfRange.
            assertEquals("outOfRange", SkillNetwork.buy(player, Game.SPOT, "ore", 2));
        }
    }

    @Test
    void anActionWithAnUnknownTokenIsRefused(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.build();
            // An action with a token the server never issued gets the out-of-range chat line and
            // changes no ranks.
            ClientPlayNetworking.send(new SkillNetwork.Action("not-a-token", "ore", 0));
            game.tick(1);
            assertEquals("The generator is out of range.", game.client.gui.chat().getLast().getString());
            assertTrue(game.progress().ranks.isEmpty());
        }
    }

    @Test
    void sresetIsForCreativePlayersAndNeedsASecondCallWithin15Seconds(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.build();
            game.mine(2);
            // Outside creative mode /sreset is not an available command, and a direct reset call
            // is refused with a message.
            assertEquals(List.of("Unknown or incomplete command"), game.command("/sreset"));
            SkillNetwork.reset(game.player, 0);
            assertEquals("Only creative players can reset a generator.", game.player.receivedMessages.getLast().getString());

            game.player.setGameMode(GameType.CREATIVE);
            WorldStore.Progress before = game.progress();
            // The first call asks for confirmation, and the second replaces the progress record
            // with a new one at zero mined.
            assertEquals(List.of("Run /sreset again within 15 seconds to reset the generator at 1 64 0."), game.command("/sreset"));
            assertEquals(List.of("Generator progress reset."), game.command("/sreset"));
            assertNotSame(before, game.progress());
            assertEquals(0, game.progress().mined);

            // A second call 15,000,000,000 ns later, exactly 15 seconds, is too late, so
            // confirmation is asked for again.
            SkillNetwork.reset(game.player, 0);
            SkillNetwork.reset(game.player, 15_000_000_000L);
            assertTrue(game.player.receivedMessages.getLast().getString().startsWith("Run /sreset again"));
        }
    }

    private static JsonObject world(Path dir) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("world/sp-cobble-gen.json"))).getAsJsonObject();
    }

    @Test
    void progressIsSavedOnWorldSaveAndAtStopAndLoadsAgain(@TempDir Path dir) throws IOException {
        // A generator key is the dimension id, a slash and the spot's packed BlockPos long.
        String key = "minecraft:overworld/" + Game.SPOT.asLong();
        try (Game game = new Game(dir)) {
            game.build();
            game.mine(2);
            // Saving the world writes the file. Stopping the first game also saves, and the second
            // game loads 2, mines 1 and writes 3 when it stops.
            game.server.saveAllChunks(true, false, false);
            assertEquals(2, world(dir).getAsJsonObject("generators").getAsJsonObject(key).get("mined").getAsLong());
        }
        try (Game game = new Game(dir)) {
            assertEquals(2, game.progress().mined);
            game.build();
            game.mine(1);
        }
        assertEquals(3, world(dir).getAsJsonObject("generators").getAsJsonObject(key).get("mined").getAsLong());
    }

    @Test
    void aFormat1WorldMigratesOnceWithABackup(@TempDir Path dir) throws IOException {
        // A format 1 file keeps the settings inside the world file. Loading moves them to
        // settings.json, writes a backup equal to the old file, and rewrites the world file as
        // format 2 without config.
        JsonObject legacy = new JsonObject();
        legacy.addProperty("format", 1);
        legacy.add("generators", JsonParser.parseString("{\"minecraft:overworld/" + Game.SPOT.asLong() + "\": {\"mined\": 7, \"ranks\": {}}}"));
        GeneratorConfig old = GeneratorConfig.defaults();
        old.tiers.getFirst().name = "Old first";
        legacy.add("config", WorldStore.JSON.toJsonTree(old));
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/sp-cobble-gen.json"), legacy.toString());
        try (Game game = new Game(dir)) {
            assertEquals("Old first", game.store().data.config.tiers.getFirst().name);
            assertEquals(7, game.progress().mined);
        }
        assertEquals(legacy.toString(), Files.readString(dir.resolve("world/sp-cobble-gen.legacy-backup.json")));
        assertEquals(2, world(dir).get("format").getAsInt());
        assertFalse(world(dir).has("config"));
        assertTrue(Files.readString(dir.resolve("config/sp-cobble-gen/settings.json")).contains("Old first"));
    }

    @Test
    void aBrokenWorldFileTurnsGeneratorsOffAndIsNotOverwritten(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("world"));
        // Format 3 cannot load. The store is null, generators are off, the spot gets cobblestone,
        // and the file is left exactly as written.
        Files.writeString(dir.resolve("world/sp-cobble-gen.json"), "{\"format\": 3, \"generators\": {}}");
        try (Game game = new Game(dir)) {
            assertNull(game.store());
            assertTrue(SpCobbleGen.error(game.server).startsWith("Cannot load SP Cobble GEN"));
            assertEquals(List.of("SP Cobble GEN generators are disabled."), game.command("/sgen"));
            assertEquals("minecraft:cobblestone", Game.id(game.build()));
        }
        assertEquals("{\"format\": 3, \"generators\": {}}", Files.readString(dir.resolve("world/sp-cobble-gen.json")));
    }
}
