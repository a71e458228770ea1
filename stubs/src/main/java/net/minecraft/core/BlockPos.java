// Stand-in for Minecraft's BlockPos, packed into a long the way the game packs it (26/26/12 bits).
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public static BlockPos of(long packed) { return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38)); }
    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public long asLong() { return ((long) getX & 0x3FFFFFFL) << 38 | ((long) getZ & 0x3FFFFFFL) << 12 | getY & 0xFFFL; }
    public BlockPos immutable() { return this; }
    public BlockPos relative(Direction d) { return new BlockPos(getX + d.x, getY + d.y, getZ + d.z); }
    public double distSqr(BlockPos o) { double x = getX - o.getX, y = getY - o.getY, z = getZ - o.getZ; return x * x + y * y + z * z; }
}
