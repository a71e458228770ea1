// Stand-in for Minecraft's PlayerList: joining (with the local client, or without the mod) and leaving.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null); }

    /** The client is the local game with the mod, or null for a player whose client lacks the mod. */
    public ServerPlayer placeNewPlayer(String name, Minecraft client) {
        ServerPlayer player = new ServerPlayer(server.overworld(), name);
        player.connection = new ServerGamePacketListenerImpl(server, player, client);
        players.add(player);
        if (client != null) client.joinWorld(server, player.connection);
        return player;
    }

    public void remove(ServerPlayer player) {
        if (!players.remove(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        player.connection.disconnect();
    }
}
