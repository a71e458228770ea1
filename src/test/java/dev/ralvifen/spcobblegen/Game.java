/*
 * Boots a server and the client on a temporary directory and joins one player near a fixed
 * generator spot. Closing it, as try-with-resources does, stops the server. Tests build a lava and
 * water generator at SPOT and advance server and client together with tick. The helpers mine, edit
 * settings and run commands, and generator progress is read from the world store under the spot's
 * key.
 */
package dev.ralvifen.spcobblegen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import standin.Loader;

/** Test helper: the host's part of a session, as the start does it. */
final class Game implements AutoCloseable {
    /**
     * The block between the lava and the water, where generated blocks appear. Progress is stored
     * under its key.
     */
    static final BlockPos SPOT = new BlockPos(1, 64, 0);
    final Minecraft client = Minecraft.getInstance();
    final MinecraftServer server;
    final ServerPlayer player;
    final ServerLevel level;

    Game(Path dir) { this(dir, true); }

    /** A player whose client has the mod, or (modded false) one whose client lacks it. */
    Game(Path dir, boolean modded) {
        // Config goes under dir/config and the world under dir/world, so a second Game on the same
        // directory reloads what the first one saved.
        Loader.boot(dir.resolve("config"));
        client.gui.chat().clear();
        server = new MinecraftServer(dir.resolve("world"), 7);
        server.start();
        player = join("Dev", modded);
        level = player.level();
    }

    ServerPlayer join(String name, boolean modded) {
        // Passing a null client joins the player as one whose client lacks the mod.
        ServerPlayer joined = server.getPlayerList().placeNewPlayer(name, modded ? client : null);
        joined.setPos(1.5, 65, 3.5);
        return joined;
    }

    WorldStore store() { return SpCobbleGen.store(server); }
    WorldStore.Progress progress() { return store().data.generators.get(SpCobbleGen.key(level, SPOT)); }

    /**
     * Edits a copy and hands it to replaceConfig, so each change goes through the store's own save
     * path.
     */
    void settings(Consumer<GeneratorConfig> edit) {
        GeneratorConfig config = store().copyConfig();
        edit.accept(config);
        try { store().replaceConfig(config); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Lava and water with a walled spot between them, as in the start; returns the first block. */
    BlockState build() {
        BlockPos lava = SPOT.relative(Direction.WEST), water = SPOT.relative(Direction.EAST);
        // Stone under each of the three blocks and on their north and south sides, plus one west
        // of the lava, walls in the liquids around the spot.
        for (BlockPos pos : List.of(lava, SPOT, water)) for (Direction side : List.of(Direction.DOWN, Direction.NORTH, Direction.SOUTH))
            level.setBlockAndUpdate(pos.relative(side), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(lava.relative(Direction.WEST), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        return next();
    }

    /** Ticks until the spot holds a solid block again. */
    BlockState next() {
        // Waits up to 100 ticks. Air or any fluid at the spot means the next block has not been
        // made yet.
        for (int i = 0; i < 100; i++) {
            BlockState state = level.getBlockState(SPOT);
            if (!state.isAir() && state.getFluidState().isEmpty()) return state;
            tick(1);
        }
        throw new AssertionError("The generator made no block");
    }

    void mine(int blocks) {
        for (int i = 0; i < blocks; i++) {
            next();
            // Each break waits for a solid block first, so every call counts one generated block.
            if (!player.gameMode.destroyBlock(SPOT)) throw new AssertionError("Cannot break the block");
        }
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) { server.tickServer(() -> true); client.tick(); }
    }

    List<String> command(String command) {
        // Returns only the messages that arrive during this command, counted from the size before
        // it ran.
        int before = player.receivedMessages.size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        tick(1);
        return player.receivedMessages.subList(before, player.receivedMessages.size()).stream().map(Component::getString).toList();
    }

    static String id(BlockState state) { return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(); }

    @Override public void close() { server.stopServer(); }
}
