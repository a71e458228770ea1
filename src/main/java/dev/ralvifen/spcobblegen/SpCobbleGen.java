/*
 * Initializes the mod and keeps one WorldStore for each running server, recording an error message
 * instead when loading fails. The static hooks below are called from outside this class. generate
 * replaces vanilla cobblestone with a tier-selected block or a loot chest and records it as
 * pending. isPending and invalidate compare that record with the block that is actually at the
 * position. mined counts the block, awards skill points and plays level-up effects. Each hook does
 * nothing special when the server has no store.
 */
package dev.ralvifen.spcobblegen;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpCobbleGen implements ModInitializer {
    public static final Logger LOG = LoggerFactory.getLogger("SP Cobble GEN");
    /**
     * Both maps compare servers by identity and are cleared for a server when it stops.
     */
    private static final Map<MinecraftServer, WorldStore> STORES = new IdentityHashMap<>();
    private static final Map<MinecraftServer, String> ERRORS = new IdentityHashMap<>();

    @Override
    public void onInitialize() {
        CobbleAdmin.register();
        GeneratorHud.register();
        GeneratorStatus.register();
        SkillNetwork.register();
        // If loading throws, no store is added, store returns null and every hook falls back to
        // doing nothing; the message is kept for error.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            try {
                STORES.put(server, new WorldStore(server));
            } catch (Exception exception) {
                ERRORS.put(server, exception.getMessage());
                LOG.error("Generators disabled: world data could not be loaded", exception);
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(SpCobbleGen::save);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            GeneratorStatus.clear(server);
            STORES.remove(server);
            ERRORS.remove(server);
        });
    }

    public static WorldStore store(MinecraftServer server) {
        return STORES.get(server);
    }

    public static String error(MinecraftServer server) {
        // Having neither a store nor an error means the server has not finished starting.
        return ERRORS.getOrDefault(server, "World is still loading.");
    }

    public static void save(MinecraftServer server) {
        WorldStore store = store(server);
        if (store != null) {
            try {
                store.save();
            } catch (Exception exception) {
                LOG.error("Cannot save generator progress", exception);
            }
        }
    }

    /**
     * Accepts only registered blocks that are not air, liquids, block-entity blocks, bedrock,
     * barrier or end portal.
     */
    public static boolean validBlock(String id) {
        Identifier key = Identifier.tryParse(id);
        if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) {
            return false;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(key);
        return !block.defaultBlockState().isAir() && !(block instanceof LiquidBlock)
                // Blocks with block entities are not generated as ore.
                && !(block instanceof EntityBlock)
                && block != Blocks.BEDROCK && block != Blocks.BARRIER && block != Blocks.END_PORTAL;
    }

    public static boolean validItem(String id) {
        Identifier key = Identifier.tryParse(id);
        return key != null && BuiltInRegistries.ITEM.containsKey(key)
                && BuiltInRegistries.ITEM.getValue(key) != Items.AIR;
    }

    /**
     * Joins the dimension id and the packed position, giving one key per block per dimension.
     */
    public static String key(ServerLevel level, BlockPos pos) {
        return level.dimension().identifier() + "/" + pos.asLong();
    }

    /**
     * Returns whether the block was set. When there is no store, the mod is disabled, or the
     * vanilla result is not cobblestone, the vanilla block is placed unchanged. chestChance is a
     * percentage: a chance of 2.5 passes when nextDouble() * 100 falls below 2.5.
     */
    public static boolean generate(ServerLevel level, BlockPos pos, BlockState vanilla) {
        WorldStore store = store(level.getServer());
        if (store == null || !store.data.config.enabled || !vanilla.is(Blocks.COBBLESTONE)) {
            return level.setBlockAndUpdate(pos, vanilla);
        }
        String key = key(level, pos);
        WorldStore.Progress progress = store.data.generators.computeIfAbsent(key, ignored -> new WorldStore.Progress());
        GeneratorConfig.Tier tier = SkillLogic.effectiveTier(store.data.config, progress);
        boolean chest = level.getRandom().nextDouble() * 100 < tier.chestChance;
        Block block = chest ? Blocks.CHEST : BuiltInRegistries.BLOCK.getValue(Identifier.parse(
                GeneratorConfig.selectOre(tier, level.getRandom().nextDouble(), SpCobbleGen::validBlock)));
        boolean placed = level.setBlockAndUpdate(pos, block.defaultBlockState());
        // The block is recorded as pending only when it really is at pos after placement.
        if (placed && level.getBlockState(pos).is(block)) {
            progress.pending = BuiltInRegistries.BLOCK.getKey(block).toString();
            store.dirty();
            if (chest && level.getBlockEntity(pos) instanceof ChestBlockEntity inventory) {
                // Each chosen loot entry takes a random slot out of this list, so two entries
                // never share a slot.
                ArrayList<Integer> slots = new ArrayList<>();
                for (int i = 0; i < inventory.getContainerSize(); i++) {
                    slots.add(i);
                }
                for (GeneratorConfig.Loot entry : tier.loot) {
                    if (!validItem(entry.id) || level.getRandom().nextDouble() * 100 >= entry.chance) {
                        continue;
                    }
                    Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.id));
                    // The count is min plus a random value from 0 to max - min, so min 2 and max 5
                    // give 2 to 5; the next line caps it at the item's stack size.
                    ItemStack stack = new ItemStack(item, entry.min + level.getRandom()
                            .nextInt(entry.max - entry.min + 1));
                    stack.setCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                    inventory.setItem(slots.remove(level.getRandom().nextInt(slots.size())), stack);
                }
                inventory.setChanged();
                if (store.data.config.chestEffects) {
                    GeneratorEffects.chest(level, pos);
                }
            }
        }
        return placed;
    }

    /**
     * True only while the block at pos has the same registry id as the recorded pending block.
     */
    public static boolean isPending(ServerLevel level, BlockPos pos) {
        WorldStore store = store(level.getServer());
        if (store == null || !store.data.config.enabled) {
            return false;
        }
        WorldStore.Progress progress = store.data.generators.get(key(level, pos));
        return progress != null && progress.pending != null
                && progress.pending.equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString());
    }

    /**
     * Clears the pending mark once the position is about to hold a different block.
     */
    public static void invalidate(ServerLevel level, BlockPos pos, BlockState next) {
        WorldStore store = store(level.getServer());
        if (store == null) {
            return;
        }
        WorldStore.Progress progress = store.data.generators.get(key(level, pos));
        if (progress != null && progress.pending != null
                && !progress.pending.equals(BuiltInRegistries.BLOCK.getKey(next.getBlock()).toString())) {
            progress.pending = null;
            store.dirty();
        }
    }

    /**
     * Counts the block with survival set to false.
     */
    public static void mined(ServerLevel level, BlockPos pos) {
        mined(level, pos, false);
    }

    public static void mined(ServerLevel level, BlockPos pos, boolean survival) {
        WorldStore store = store(level.getServer());
        if (store == null) {
            return;
        }
        WorldStore.Progress progress = store.data.generators.get(key(level, pos));
        if (progress == null) {
            return;
        }
        progress.pending = null;
        int oldTier = store.data.config.tierIndex(progress.mined);
        // Stops at Long.MAX_VALUE instead of wrapping around to a negative count.
        if (progress.mined < Long.MAX_VALUE) {
            progress.mined++;
        }
        // The last argument is true only when this block moved the generator into a higher tier.
        SkillLogic.award(progress, store.data.config.skills, survival,
                store.data.config.tierIndex(progress.mined) > oldTier);
        store.dirty();
        if (store.data.config.levelEffects && store.data.config.tierIndex(progress.mined) > oldTier) {
            GeneratorEffects.levelUp(level, pos);
        }
    }
}
