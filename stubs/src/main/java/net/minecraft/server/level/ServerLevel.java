// Stand-in for Minecraft's ServerLevel: block ticks for fluids, a seeded random, and what a run reads
// back (dropped items, sounds and particles).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final RandomSource random;
    private final Map<BlockPos, Long> ticks = new HashMap<>();
    private long time;
    public final List<ItemStack> droppedItems = new ArrayList<>();
    public final List<String> effects = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension);
        this.server = server;
        random = RandomSource.create(seed);
    }

    public MinecraftServer getServer() { return server; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    /**
     * Ticks are keyed by position alone, with no block type, so a second request for a pending
     * position is dropped.
     */
    @Override public void scheduleTick(BlockPos pos, int delay) { ticks.putIfAbsent(pos, time + delay); }

    public void tick() {
        time++;
        List<BlockPos> due = ticks.entrySet().stream().filter(e -> e.getValue() <= time).map(Map.Entry::getKey).toList();
        for (BlockPos pos : due) {
            ticks.remove(pos);
            // Whatever block is there now gets ticked, even if it is not the block that scheduled
            // the tick.
            getBlockState(pos).getBlock().tick(getBlockState(pos), this, pos);
        }
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effects.add("sound " + sound.location() + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        effects.add("particles " + particle.id() + " x" + count + " at " + x + " " + y + " " + z);
        return count;
    }
}
