// Stand-in for Minecraft's ServerPlayer: position, dimension, inventory, game mode, permission level
// and the chat it received.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    public ServerGamePacketListenerImpl connection;
    public final List<Component> receivedMessages = new ArrayList<>();
    public int selectedSlot;
    private final Inventory inventory = new Inventory();
    private final String name;
    private ServerLevel level;
    /**
     * Permission level is a plain field starting at zero, not read from the server's operator
     * list.
     */
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, String name) {
        // The UUID is always the offline one derived from the name, whatever the server's online
        // mode.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
        this.name = name;
        this.level = level;
        gameMode.setLevel(level);
    }

    @Override public ServerLevel level() { return level; }
    @Override public Inventory getInventory() { return inventory; }
    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public String getScoreboardName() { return name; }
    public boolean isCreative() { return gameMode.isCreative(); }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        if (connection != null) connection.sendSystemMessage(message);
    }

    public void teleportTo(ServerLevel target, double x, double y, double z) {
        level = target;
        gameMode.setLevel(target);
        setPos(x, y, z);
        if (connection != null) connection.changeDimension(target);
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, level.getServer()); }
}
