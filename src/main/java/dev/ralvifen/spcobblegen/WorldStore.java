/*
 * Loads and saves per-world generator progress as pretty-printed JSON in the world folder, while
 * generator settings live in a separate shared config file. The constructor reads both files,
 * accepts world data in format 1 or 2, validates settings and progress, and throws
 * IllegalStateException on any failure rather than starting with partial data. Format 1 data is
 * migrated: its embedded settings seed the config file if that file does not exist yet, a one-time
 * backup copy is made, and the world file is rewritten as format 2. Callers mark changes with
 * dirty(), so save() writes only when something changed.
 */
package dev.ralvifen.spcobblegen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class WorldStore {
    public static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    private final Path configFile;
    public Data data;
    private boolean dirty;

    public static final class Data {
        public int format = 2;
        /**
         * Transient keeps the settings out of the world file; the constructor fills them from the
         * config file after loading.
         */
        public transient GeneratorConfig config = GeneratorConfig.defaults();
        public Map<String, Progress> generators = new HashMap<>();
    }
    public static final class Progress {
        public long mined;
        public String pending;
        public long points, survivalMined, pointProgress;
        public Map<String, Integer> ranks = new HashMap<>();
    }

    public WorldStore(MinecraftServer server) {
        this(
            server.getWorldPath(LevelResource.ROOT).resolve("sp-cobble-gen.json"),
            FabricLoader.getInstance().getConfigDir().resolve("sp-cobble-gen/settings.json")
        );
    }

    WorldStore(Path file, Path configFile) {
        this.file = file;
        this.configFile = configFile;
        try {
            // A missing world file gives a fresh Data; the raw object is kept so legacy settings
            // can be read from its "config" member.
            JsonObject saved = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : null;
            data = saved == null ? new Data() : JSON.fromJson(saved, Data.class);
            if (data == null || data.format != 1 && data.format != 2 || data.generators == null) throw new IllegalArgumentException("Invalid SP Cobble GEN world data.");
            // Format 1 kept the generator settings inside the world file
            boolean legacy = saved != null && data.format == 1;
            // An existing config file always wins over legacy settings; only when it is absent
            // does a format-1 world supply them, otherwise defaults are used.
            GeneratorConfig settings = Files.exists(configFile) ? JSON.fromJson(Files.readString(configFile), GeneratorConfig.class)
                : legacy ? JSON.fromJson(saved.get("config"), GeneratorConfig.class) : GeneratorConfig.defaults();
            if (settings == null) throw new IllegalArgumentException("Missing generator settings.");
            settings.validate(WorldStore::validId, WorldStore::validId);
            // Each rank key must be one of SkillConfig.IDS and each rank value must lie in 0..10,
            // so a single rank of 11 rejects the whole file.
            for (Progress p : data.generators.values()) if (p == null || p.mined < 0 || p.points < 0 || p.survivalMined < 0 || p.pointProgress < 0 || p.ranks == null || p.ranks.entrySet().stream().anyMatch(entry -> !Arrays.asList(SkillConfig.IDS).contains(entry.getKey()) || entry.getValue() == null || entry.getValue() < 0 || entry.getValue() > 10)) throw new IllegalArgumentException("Invalid generator progress.");
            if (legacy) {
                Path backup = file.resolveSibling("sp-cobble-gen.legacy-backup.json");
                // The backup is made once and never overwritten, so a later migration cannot
                // replace the first copy.
                if (!Files.exists(backup)) Files.copy(file, backup);
            }
            if (!Files.exists(configFile)) write(configFile, settings);
            data.config = settings;
            data.format = 2;
            // Only legacy files are rewritten here; format-2 files stay untouched until save().
            if (legacy) write(file, data);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load SP Cobble GEN: " + file + " / " + configFile + ". Check the files; legacy data is preserved.", e);
        }
    }

    private static boolean validId(String id) {
        // Accepts namespace:path ids such as "minecraft:stone"; uppercase letters or a missing
        // colon fail.
        return id != null && id.matches("[a-z0-9_.-]+:[a-z0-9/._-]+");
    }

    public void dirty() { dirty = true; }

    public void save() throws IOException {
        if (!dirty) return;
        write(file, data);
        // The flag is cleared only after the write succeeds, so a failed write leaves the changes
        // pending for the next save.
        dirty = false;
    }

    public void replaceConfig(GeneratorConfig config) throws IOException {
        config.validate(WorldStore::validId, WorldStore::validId);
        write(configFile, config);
        // The file is written before the in-memory config is swapped, so a failed write leaves the
        // old settings in use.
        data.config = config;
    }

    // Writes to a temporary sibling first, then moves it over the target
    private static void write(Path file, Object value) throws IOException {
        Files.createDirectories(file.getParent());
        // The temp file sits beside the target, e.g. settings.json.tmp, so the move stays in one
        // directory; without atomic move support it falls back to a plain replacing move.
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, JSON.toJson(value));
        try { Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException ignored) { Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING); }
    }

    /**
     * Round-trips through JSON to return a deep copy that callers can edit without touching the
     * live config.
     */
    public GeneratorConfig copyConfig() { return JSON.fromJson(JSON.toJson(data.config), GeneratorConfig.class); }
}
