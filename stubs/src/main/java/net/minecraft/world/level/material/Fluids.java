// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(null, 0);
    public static final Fluid WATER = new Fluid(FluidTags.WATER, 5);
    /**
     * Fixed at 30 here; Minecraft's lava waits 10 ticks in the Nether.
     */
    public static final Fluid LAVA = new Fluid(FluidTags.LAVA, 30);
}
