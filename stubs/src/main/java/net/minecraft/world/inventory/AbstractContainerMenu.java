// Stand-in for Minecraft's AbstractContainerMenu: counts the syncs it would send to the client.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    private int stateId;

    public void broadcastChanges() { stateId++; }
    public int getStateId() { return stateId; }
}
