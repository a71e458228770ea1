// Stand-in for Minecraft's Fluid: its tag and how many ticks it waits before it flows.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class Fluid {
    final TagKey<Fluid> tag;
    private final int tickDelay;

    public Fluid(TagKey<Fluid> tag, int tickDelay) { this.tag = tag; this.tickDelay = tickDelay; }

    public int getTickDelay() { return tickDelay; }
}
