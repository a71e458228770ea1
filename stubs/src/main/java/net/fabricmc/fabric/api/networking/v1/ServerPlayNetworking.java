// Stand-in for Fabric's server play networking over the stand-in connection.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True only when the player's client registered a receiver for the payload. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.connection != null && player.connection.client() != null && ClientPlayNetworking.registered(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Runnable packet = PayloadTypeRegistry.clientboundPlay().encode(new RegistryFriendlyByteBuf(), payload, ClientPlayNetworking::receive);
        // Fabric's send does not check canSend first, but this stub quietly drops the payload when
        // canSend is false. The payload is still encoded beforehand, so a type that is not
        // registered throws either way.
        if (canSend(player, payload.type())) player.connection.toClient(packet);
    }

    /** The host's side: a payload that arrived from the player's client. */
    @SuppressWarnings("unchecked")
    public static void receive(ServerPlayer player, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(player));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public record Context(ServerPlayer player) {
        public MinecraftServer server() { return player.level().getServer(); }
    }
}
