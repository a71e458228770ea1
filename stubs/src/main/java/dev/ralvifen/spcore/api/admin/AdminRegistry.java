// SP Core replacement (stubs/): the registered admin providers by module id.
package dev.ralvifen.spcore.api.admin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdminRegistry {
    private static final Map<String, AdminProvider> PROVIDERS = new LinkedHashMap<>();

    public static void register(String module, AdminProvider provider) {
        if (PROVIDERS.putIfAbsent(module, provider) != null) throw new IllegalArgumentException("Admin module " + module + " is already registered");
    }

    public static Map<String, AdminProvider> providers() { return Map.copyOf(PROVIDERS); }
}
