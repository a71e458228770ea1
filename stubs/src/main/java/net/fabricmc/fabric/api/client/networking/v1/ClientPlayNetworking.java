// Stand-in for Fabric's client play networking over the stand-in connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send packets when not in game!");
        var server = connection.serverSide();
        // Encodes the payload and hands it straight to the server side in the same process, where
        // Fabric queues it on the network connection.
        server.toServer(PayloadTypeRegistry.serverboundPlay().encode(new RegistryFriendlyByteBuf(), payload, p -> ServerPlayNetworking.receive(server.player, p)));
    }

    /** The host's side: whether this client announced the channel, and a payload that arrived. */
    public static boolean registered(CustomPacketPayload.Type<?> type) { return RECEIVERS.containsKey(type.id()); }

    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler != null) handler.receive(payload, new Context(Minecraft.getInstance()));
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    /**
     * Fabric's context also offers responseSender(); this one gives only the client and its
     * player.
     */
    public record Context(Minecraft client) {
        public LocalPlayer player() { return client.player; }
    }
}
