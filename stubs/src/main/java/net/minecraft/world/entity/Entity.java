// Stand-in for Minecraft's Entity: a position and an id.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private double x, y, z;

    protected Entity(UUID uuid) { this.uuid = uuid; }

    public abstract Level level();
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }
    /**
     * Only stores x, y and z, while Minecraft's setPos also moves the bounding box and the cached
     * block position that blockPosition returns.
     */
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
