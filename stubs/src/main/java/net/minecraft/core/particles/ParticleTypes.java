// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions HAPPY_VILLAGER = () -> "minecraft:happy_villager";
    public static final ParticleOptions TOTEM_OF_UNDYING = () -> "minecraft:totem_of_undying";
}
