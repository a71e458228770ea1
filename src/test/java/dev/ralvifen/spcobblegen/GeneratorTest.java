/*
 * Checks that a new session writes default settings with four levels, and that generation rolls
 * the level's ore pool. It also checks that a filled chest can be placed, that cobblestone comes
 * when generation is off, that replacing a generated block removes its mark, and that mining
 * raises levels and skill points.
 */
package dev.ralvifen.spcobblegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-3: load, generate, mine. */
class GeneratorTest {
    @Test
    void loadWritesDefaultSettingsAndJoinsTheModsParts(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            assertNotNull(game.store());
            assertTrue(Files.exists(dir.resolve("config/sp-cobble-gen/settings.json")));
            assertEquals(4, game.store().data.config.tiers.size());
            // The client entrypoint registered the HUD channel, so this player's client can take frames.
            assertTrue(GeneratorHud.supported(game.player));
            assertEquals(List.of("No active generator in this dimension."), game.command("/sgen"));
        }
    }

    @Test
    void generateRollsTheTierPoolFillsChestsAndGivesCobblestoneWhenDisabled(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            // A pool of one ore with weight 1 can only roll diamond ore, and the block stays
            // marked pending until it is mined.
            game.settings(c -> c.tiers.getFirst().ores = new ArrayList<>(List.of(new GeneratorConfig.Ore("minecraft:diamond_ore", 1))));
            assertEquals("minecraft:diamond_ore", Game.id(game.build()));
            assertTrue(SpCobbleGen.isPending(game.level, Game.SPOT));

            // A chest chance of 100 with loot min and max of 5 makes the next block a chest. The
            // chest holds exactly five items, counted over every slot.
            game.settings(c -> { var tier = c.tiers.getFirst(); tier.chestChance = 100; tier.loot.getFirst().min = 5; tier.loot.getFirst().max = 5; });
            game.mine(1);
            assertEquals(Blocks.CHEST, game.next().getBlock());
            ChestBlockEntity chest = (ChestBlockEntity) game.level.getBlockEntity(Game.SPOT);
            int coal = 0;
            for (int i = 0; i < chest.getContainerSize(); i++) if (!chest.getItem(i).isEmpty()) coal += chest.getItem(i).getCount();
            assertEquals(5, coal);
            assertTrue(game.level.effects.stream().anyMatch(e -> e.startsWith("sound minecraft:block.chest.open")));

            // With generation off the spot gets plain cobblestone and no pending mark.
            game.settings(c -> c.enabled = false);
            game.mine(1);
            assertEquals(Blocks.COBBLESTONE, game.next().getBlock());
            assertFalse(SpCobbleGen.isPending(game.level, Game.SPOT));
        }
    }

    @Test
    void generatedBlockReplacedByAnotherLosesItsMark(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            game.build();
            // Stone placed over the generated block clears pending, so breaking the stone does not
            // count as mined.
            game.level.setBlockAndUpdate(Game.SPOT, Blocks.STONE.defaultBlockState());
            assertEquals(null, game.progress().pending);
            game.player.gameMode.destroyBlock(Game.SPOT);
            assertEquals(0, game.progress().mined);
        }
    }

    @Test
    void miningLevelsUpAtTheThresholdAndEarnsPointsOnlyInSurvival(@TempDir Path dir) {
        try (Game game = new Game(dir)) {
            // Level 2 starts at 3 blocks and a point comes every 2 blocks, so mining three blocks
            // crosses both.
            game.settings(c -> { c.tiers.get(1).threshold = 3; c.skills.blocksPerPoint = 2; });
            game.build();
            game.mine(3);
            WorldStore.Progress progress = game.progress();
            assertEquals(3, progress.mined);
            assertEquals(1, game.store().data.config.tierIndex(progress.mined));
            // One point for two blocks, one for reaching level 2.
            assertEquals(2, progress.points);
            assertTrue(game.level.effects.stream().anyMatch(e -> e.startsWith("sound minecraft:entity.player.levelup")));

            // In creative mode mined still rises from 3 to 5, but points stay at 2.
            game.player.setGameMode(GameType.CREATIVE);
            game.mine(2);
            assertEquals(5, progress.mined);
            assertEquals(2, progress.points);

            // Breaking cobblestone placed elsewhere counts nothing and creates no second generator
            // entry.
            BlockPos other = new BlockPos(8, 64, 8);
            game.level.setBlockAndUpdate(other, Blocks.COBBLESTONE.defaultBlockState());
            game.player.gameMode.destroyBlock(other);
            assertEquals(5, progress.mined);
            assertEquals(1, game.store().data.generators.size());
        }
    }
}
