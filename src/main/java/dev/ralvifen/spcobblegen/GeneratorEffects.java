/*
 * Plays the feedback shown at a generator block, a chest opening or a level-up. Each one is a
 * sound plus a burst of particles centred half a block in and one block above the block's corner.
 */
package dev.ralvifen.spcobblegen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Sound and particles at a generator block, played for every player nearby.
 */
public final class GeneratorEffects {
    private GeneratorEffects() { }

    public static void chest(ServerLevel level, BlockPos pos) {
        // A null player in playSound sends the sound to every player close enough, including the
        // one who caused it.
        level.playSound(null, pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.6F, 1.2F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5, 12, .35, .25, .35, .02);
    }

    public static void levelUp(ServerLevel level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8F, 1.0F);
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, pos.getX() + .5, pos.getY() + 1, pos.getZ() + .5, 30, .4, .4, .4, .15);
    }
}
