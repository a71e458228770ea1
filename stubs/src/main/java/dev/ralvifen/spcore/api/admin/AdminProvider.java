// SP Core replacement (stubs/): a module of the admin panel.
package dev.ralvifen.spcore.api.admin;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public interface AdminProvider {
    AdminPanel.Module snapshot(ServerPlayer player);

    /** Applies one request and answers the message shown to the admin. */
    String execute(ServerPlayer player, String page, String action, String row, Map<String, String> values, String revision) throws Exception;
}
