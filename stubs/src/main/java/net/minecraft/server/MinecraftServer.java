// Stand-in for Minecraft's integrated server on a world folder: lifecycle events, ticks (fluids,
// packets, END_SERVER_TICK, autosave), saving, the player list and commands.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path world;
    private final Thread thread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final long seed;
    private int tickCount;

    /** The seed comes from level.dat when the world was saved before. */
    public MinecraftServer(Path world, long seed) {
        this.world = world;
        try {
            Path data = world.resolve("level.dat");
            // level.dat is plain JSON holding only the seed, unlike the game's compressed NBT
            // level data.
            if (Files.exists(data)) seed = JsonParser.parseString(Files.readString(data)).getAsJsonObject().get("seed").getAsLong();
        } catch (IOException e) { throw new UncheckedIOException(e); }
        // Only the overworld and the nether exist, with no end. Their randoms are seeded with the
        // seed and with the seed plus one.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER)) levels.put(key, new ServerLevel(this, key, seed + levels.size()));
        this.seed = seed;
    }

    public void start() {
        // The build context argument is null, where the game passes a CommandBuildContext, and
        // SERVER_STARTING is never fired.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        while (!tasks.isEmpty()) tasks.poll().run();
        playerList.getPlayers().forEach(player -> player.connection.tick());
        levels.values().forEach(ServerLevel::tick);
        // END_SERVER_TICK fires, but START_SERVER_TICK never does.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        if (tickCount % 6000 == 0) saveAllChunks(true, false, false);
    }

    public boolean saveAllChunks(boolean suppressLogs, boolean flush, boolean force) {
        JsonObject data = new JsonObject();
        data.addProperty("seed", seed);
        try {
            Files.createDirectories(world);
            Files.writeString(world.resolve("level.dat"), data.toString());
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return true;
    }

    public void stopServer() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
        saveAllChunks(false, true, false);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public Path getWorldPath(LevelResource resource) { return world.resolve(resource.id()).normalize(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public boolean isSameThread() { return Thread.currentThread() == thread; }
    /** Runs at once on the server thread, otherwise at the start of the next tick. */
    public void execute(Runnable task) { if (isSameThread()) task.run(); else tasks.add(task); }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public Commands getCommands() { return commands; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
}
