// Stand-in for the Fabric loader: reads every fabric.mod.json on the class path, orders the mods by
// their dependencies, and calls the main entrypoints, then the client ones. The mixins were applied
// by standin.Agent before any game class loaded.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class Loader implements FabricLoader {
    public static final Loader INSTANCE = new Loader();
    private static List<JsonObject> mods;
    private static Path configDir = Path.of("config");
    private static boolean booted;

    @Override public Path getConfigDir() { return configDir; }

    /** The mods on the class path, each after the mods it depends on. */
    public static synchronized List<JsonObject> mods() {
        if (mods != null) return mods;
        List<JsonObject> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) { found.add(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()); }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        List<JsonObject> ordered = new ArrayList<>();
        while (!found.isEmpty()) {
            JsonObject next = found.stream().filter(mod -> !mod.has("depends") || mod.getAsJsonObject("depends").keySet().stream()
                .noneMatch(dep -> found.stream().anyMatch(other -> other != mod && other.get("id").getAsString().equals(dep)))).findFirst()
                .orElseThrow(() -> new IllegalStateException("Mods depend on each other in a cycle"));
            found.remove(next);
            ordered.add(next);
        }
        return mods = ordered;
    }

    public static List<String> modIds() { return mods().stream().map(mod -> mod.get("id").getAsString()).toList(); }

    /** Boots the game's registries and the mods once per process; the config folder may change per run. */
    public static synchronized void boot(Path configDir) {
        Loader.configDir = configDir;
        if (booted) return;
        booted = true;
        try {
            Class.forName("net.minecraft.world.level.block.Blocks");
            Class.forName("net.minecraft.world.item.Items");
            for (String side : List.of("main", "client")) for (JsonObject mod : mods()) {
                if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(side)) continue;
                for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(side)) {
                    Object instance = Class.forName(entry.getAsString()).getConstructor().newInstance();
                    if (side.equals("main")) ((net.fabricmc.api.ModInitializer) instance).onInitialize();
                    else ((net.fabricmc.api.ClientModInitializer) instance).onInitializeClient();
                }
            }
        } catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot start the mods", e); }
    }
}
