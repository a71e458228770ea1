// Stand-in for Minecraft's server side of a connection: packets queue in each direction and are
// handled on the receiving side's next tick.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Minecraft client;
    private final Queue<Runnable> incoming = new ArrayDeque<>();
    private boolean connected = true;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player, Minecraft client) {
        this.player = player; this.client = client;
    }

    /** The local client at the other end, or null when the player's client lacks the mod. */
    public Minecraft client() { return connected ? client : null; }
    public void toServer(Runnable packet) { if (connected) incoming.add(packet); }
    public void toClient(Runnable packet) { if (client() != null) client.queuePacket(packet); }
    public void tick() { while (!incoming.isEmpty()) incoming.poll().run(); }

    public void sendSystemMessage(Component message) { toClient(() -> client.gui.chatListener().handleSystemMessage(message, false)); }
    public void changeDimension(ServerLevel level) { toClient(() -> client.level = new ClientLevel(level.dimension())); }

    public void disconnect() {
        if (client() != null) client.leaveWorld();
        connected = false;
    }
}
