// Stand-in for the Fabric loader's API; the loader itself is standin.Loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import standin.Loader;

public interface FabricLoader {
    static FabricLoader getInstance() { return Loader.INSTANCE; }

    Path getConfigDir();
}
