// Stand-in for Minecraft's ChatListener: system messages land in the chat.
package net.minecraft.client.multiplayer.chat;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ChatListener(List<Component> chat) {
    public void handleSystemMessage(Component message, boolean overlay) { chat.add(message); }
}
