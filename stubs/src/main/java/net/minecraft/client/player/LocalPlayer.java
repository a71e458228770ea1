// Stand-in for Minecraft's LocalPlayer. In this single-process host the client reads its position and
// permission level from the server's player, as the game would learn them from packets.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final ServerPlayer synced;

    public LocalPlayer(ServerPlayer synced) { super(synced.getUUID()); this.synced = synced; }

    @Override public Level level() { return Minecraft.getInstance().level; }
    @Override public double getX() { return synced.getX(); }
    @Override public double getY() { return synced.getY(); }
    @Override public double getZ() { return synced.getZ(); }
    @Override public boolean hasPermissions(int level) { return synced.hasPermissions(level); }
    @Override public Inventory getInventory() { return synced.getInventory(); }
}
