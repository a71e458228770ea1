// SP Core replacement (stubs/): the server side of the admin panel. A request runs the provider's
// execute on the server thread; the answer is a fresh view of every module.
package dev.ralvifen.spcore.admin;

import dev.ralvifen.spcore.api.admin.AdminPanel;
import dev.ralvifen.spcore.api.admin.AdminProvider;
import dev.ralvifen.spcore.api.admin.AdminRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class AdminNetwork implements ModInitializer {
    public static boolean admin(ServerPlayer player) { return player.hasPermissions(2); }

    public static final class View {
        public boolean authorized;
        public List<AdminPanel.Module> modules = new ArrayList<>();
        public Map<String, String> revisions = new HashMap<>();
        public String message = "";
    }

    /** An empty module asks for the view alone. */
    public record Request(String module, String page, String action, String row, Map<String, String> values, String revision) { }

    public record Json(Type<Json> type, String json) implements CustomPacketPayload {
        public static final Type<Json> REQUEST = new Type<>(Identifier.parse("spcore:admin_request")), VIEW = new Type<>(Identifier.parse("spcore:admin_view"));
        static StreamCodec<RegistryFriendlyByteBuf, Json> codec(Type<Json> type) {
            return new StreamCodec<>() {
                public Json decode(RegistryFriendlyByteBuf buf) { return new Json(type, buf.readUtf(1 << 20)); }
                public void encode(RegistryFriendlyByteBuf buf, Json value) { buf.writeUtf(value.json, 1 << 20); }
            };
        }
    }

    @Override public void onInitialize() {
        PayloadTypeRegistry.serverboundPlay().register(Json.REQUEST, Json.codec(Json.REQUEST));
        PayloadTypeRegistry.clientboundPlay().register(Json.VIEW, Json.codec(Json.VIEW));
        ServerPlayNetworking.registerGlobalReceiver(Json.REQUEST, (payload, context) ->
            context.server().execute(() -> answer(context.player(), AdminWire.JSON.fromJson(payload.json(), Request.class))));
    }

    static void answer(ServerPlayer player, Request request) {
        View view = new View();
        if (!request.module().isEmpty()) {
            try {
                AdminProvider provider = AdminRegistry.providers().get(request.module());
                if (provider == null) throw new IllegalArgumentException("Unknown module.");
                view.message = provider.execute(player, request.page(), request.action(), request.row(), request.values(), request.revision());
            } catch (Exception e) {
                view.message = message(e);
            }
        }
        view.authorized = admin(player);
        if (view.authorized) AdminRegistry.providers().forEach((id, provider) -> {
            try {
                AdminPanel.Module module = provider.snapshot(player);
                view.modules.add(module);
                view.revisions.put(id, AdminWire.revision(module));
            } catch (Exception e) {
                view.message = message(e);
            }
        });
        ServerPlayNetworking.send(player, new Json(Json.VIEW, AdminWire.JSON.toJson(view)));
    }

    private static String message(Exception e) { return e.getMessage() == null ? e.toString() : e.getMessage(); }
}
