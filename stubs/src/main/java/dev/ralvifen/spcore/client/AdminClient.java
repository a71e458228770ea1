// SP Core replacement (stubs/): the client side of the admin panel. It keeps the last view and opens
// a module's local editor when the server answers "Open local editor".
package dev.ralvifen.spcore.client;

import dev.ralvifen.spcore.admin.AdminNetwork;
import dev.ralvifen.spcore.admin.AdminWire;

import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public final class AdminClient implements ClientModInitializer {
    public static AdminNetwork.View view;
    private static String requested = "";

    @Override public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(AdminNetwork.Json.VIEW, (payload, context) -> {
            view = AdminWire.JSON.fromJson(payload.json(), AdminNetwork.View.class);
            AdminClientRegistry.Opener opener = AdminClientRegistry.get(requested);
            if (view.message.equals("Open local editor") && opener != null) opener.open(context.client().gui.screen());
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> view = null);
    }

    public static void send(String module, String page, String action, String row, Map<String, String> values, String revision) {
        requested = module + ":" + page;
        ClientPlayNetworking.send(new AdminNetwork.Json(AdminNetwork.Json.REQUEST, AdminWire.JSON.toJson(new AdminNetwork.Request(module, page, action, row, values, revision))));
    }
}
