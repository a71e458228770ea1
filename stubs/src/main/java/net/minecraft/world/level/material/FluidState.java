// Stand-in for Minecraft's FluidState: a fluid, source or flowing.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public record FluidState(Fluid getType, boolean isSource) {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, false);

    public boolean is(TagKey<Fluid> tag) { return tag.equals(getType.tag); }
    public boolean isEmpty() { return getType == Fluids.EMPTY; }
}
