// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server) { this.player = player; }

    public boolean isPlayer() { return player != null; }
    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * Without a player, the message is dropped. The game sends it to the source's output, such as
     * the console.
     */
    public void sendSystemMessage(Component message) { if (player != null) player.sendSystemMessage(message); }
    public void sendFailure(Component message) { sendSystemMessage(message); }
}
