// Stand-in for Minecraft's client: the GUI, the local player and level, the integrated server, ticks,
// key presses and a rendered frame that a run can read.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> packets = new ConcurrentLinkedQueue<>();
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;
    /** The scaled GUI size. */
    public int width = 427, height = 240;

    public static Minecraft getInstance() { return INSTANCE; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public ClientPacketListener getConnection() { return connection; }
    public void execute(Runnable task) { if (Thread.currentThread() == thread) task.run(); else queuePacket(task); }
    public void queuePacket(Runnable packet) { packets.add(packet); }

    /**
     * This only drains the queued packets and ticks the open screen. The game's tick also advances
     * the level, the player and the HUD.
     */
    public void tick() {
        while (!packets.isEmpty()) packets.poll().run();
        if (gui.screen() != null) gui.screen().tick();
    }

    public GuiGraphicsExtractor render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        gui.render(graphics, DeltaTracker.ONE);
        return graphics;
    }

    /** Escape and other keys go to the open screen; Escape in game opens the pause menu. */
    public void keyPressed(int key) {
        if (gui.screen() != null) gui.screen().keyPressed(key, 0, 0);
        else if (key == 256 && player != null) gui.setScreen(new PauseScreen(true));
    }

    public void joinWorld(MinecraftServer server, ServerGamePacketListenerImpl serverSide) {
        singleplayerServer = server;
        connection = new ClientPacketListener(serverSide);
        player = new LocalPlayer(serverSide.player);
        level = new ClientLevel(serverSide.player.level().dimension());
    }

    public void leaveWorld() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        gui.setScreen(null);
        packets.clear();
        connection = null;
        player = null;
        level = null;
        singleplayerServer = null;
    }
}
