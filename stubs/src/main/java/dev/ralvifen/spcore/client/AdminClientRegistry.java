// SP Core replacement (stubs/): local editors by "<module>:<page>".
package dev.ralvifen.spcore.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;

public final class AdminClientRegistry {
    private static final Map<String, Opener> OPENERS = new HashMap<>();

    public static void register(String key, Opener opener) { OPENERS.put(key, opener); }
    public static Opener get(String key) { return OPENERS.get(key); }

    public interface Opener { void open(Screen parent); }
}
