// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    protected Player(UUID uuid) { super(uuid); }

    /** Level 2 is game-master permission. */
    public abstract boolean hasPermissions(int level);
    public abstract Inventory getInventory();
}
