// Stand-in for Minecraft's Language: English strings from every loaded mod's en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.Loader;

public final class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Only English strings are loaded, from each mod id's assets, whatever language the
            // game would have selected.
            for (String mod : Loader.modIds()) {
                try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + mod + "/lang/en_us.json")) {
                    if (in != null) JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> instance.strings.put(e.getKey(), e.getValue().getAsString()));
                } catch (IOException e) { throw new UncheckedIOException(e); }
            }
        }
        return instance;
    }

    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }
}
