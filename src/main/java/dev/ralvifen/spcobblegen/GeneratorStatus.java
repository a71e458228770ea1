/*
 * Shows generator progress in two ways: a /sgen chat report and a display refreshed every 10
 * server ticks. Both find the closest active generator by scanning stored entries for the player's
 * dimension. Each update sends the custom HUD frame and keeps one boss bar per player, shown only
 * to clients without that HUD. Bars live per server in BARS, are pruned when players leave, and
 * are dropped by clear.
 */
package dev.ralvifen.spcobblegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.BossEvent;

public final class GeneratorStatus {
    /**
     * Keyed by server identity, then player UUID; a bar exists only while its player was near an
     * active generator at the last update.
     */
    private static final Map<MinecraftServer, Map<UUID, ServerBossEvent>> BARS = new IdentityHashMap<>();
    public record Nearby(BlockPos pos, WorldStore.Progress progress, double distanceSquared) {}
    private GeneratorStatus() {}

    public static void register() {
        // Only players can run /sgen; each line from describe is sent as a system message.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, environment) -> dispatcher.register(Commands.literal("sgen").requires(source -> source.isPlayer()).executes(context -> { ServerPlayer player = context.getSource().getPlayerOrException(); describe(player).forEach(line -> context.getSource().sendSystemMessage(line)); return 1; })));
        ServerTickEvents.END_SERVER_TICK.register(server -> { if (server.getTickCount() % 10 == 0) update(server); });
    }

    private static Component tr(String key, Object... args) { return Component.translatable("spcg." + key, args); }

    /**
     * Returns null when the store is missing or disabled. Keys are a dimension id, a slash and a
     * packed BlockPos long; keys from other dimensions or with a non-numeric tail are skipped.
     * Distance is squared and measured to the block centre.
     */
    public static Nearby nearest(ServerPlayer player, double radius) {
        ServerLevel level = player.level(); WorldStore store = SpCobbleGen.store(level.getServer());
        if (store == null || !store.data.config.enabled) return null;
        String prefix = level.dimension().identifier() + "/"; Nearby best = null; double max = radius * radius;
        for (var entry : store.data.generators.entrySet()) {
            if (!entry.getKey().startsWith(prefix)) continue;
            BlockPos pos; try { pos = BlockPos.of(Long.parseLong(entry.getKey().substring(prefix.length()))); } catch (NumberFormatException ignored) { continue; }
            double dx = pos.getX() + .5 - player.getX(), dy = pos.getY() + .5 - player.getY(), dz = pos.getZ() + .5 - player.getZ(), distance = dx * dx + dy * dy + dz * dz;
            // Skipping unloaded chunks keeps the fluid checks to loaded terrain.
            if (distance > max || !level.hasChunkAt(pos)) continue;
            // Active when pending, or when water and lava both touch the position
            boolean active = SpCobbleGen.isPending(level, pos); if (!active) { boolean water = false, lava = false; for (Direction direction : Direction.values()) { BlockPos adjacent = pos.relative(direction); if (level.hasChunkAt(adjacent)) { var fluid = level.getFluidState(adjacent); water |= fluid.is(FluidTags.WATER); lava |= fluid.is(FluidTags.LAVA); } } active = water && lava; }
            // Equal distances go to the smaller packed position, so map order can't change the
            // result; shrinking max prunes farther entries.
            if (active && (best == null || distance < best.distanceSquared || distance == best.distanceSquared && pos.asLong() < best.pos.asLong())) { best = new Nearby(pos, entry.getValue(), distance); max = distance; }
        }
        return best;
    }

    /**
     * The level number and progress use the raw mined count, while the name, chances and chest
     * chance come from SkillLogic.effectiveTier; the search radius is unlimited.
     */
    public static List<Component> describe(ServerPlayer player) {
        WorldStore store = SpCobbleGen.store(player.level().getServer());
        if (store == null || !store.data.config.enabled) return List.of(tr("statusDisabled"));
        Nearby found = nearest(player, Double.POSITIVE_INFINITY);
        if (found == null) return List.of(tr("noGenerator"));
        GeneratorConfig config = store.data.config; long mined = found.progress.mined; int index = config.tierIndex(mined);
        var tier = SkillLogic.effectiveTier(config, found.progress);
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(tr("statusHeader", found.pos.getX(), found.pos.getY(), found.pos.getZ(), index + 1, tier.name));
        lines.add(index + 1 == config.tiers.size() ? tr("statusMax", mined) : tr("statusProgress", mined, config.tiers.get(index + 1).threshold, config.tiers.get(index + 1).threshold - mined));
        lines.add(tr("statusChances")); lines.add(Component.translatable("spcg.skills.points", found.progress.points));
        // These shares plus the chest chance add up to 100.
        for (var entry : config.outputChances(tier, SpCobbleGen::validBlock).entrySet()) lines.add(Component.literal(entry.getKey() + ": " + String.format(Locale.ROOT, "%.2f%%", entry.getValue())));
        lines.add(tr("statusChest", String.format(Locale.ROOT, "%.2f", tier.chestChance)));
        return lines;
    }

    /**
     * Each online player gets a frame on every call, hidden when nothing is in range; a hudRadius
     * of 0 turns the search off.
     */
    public static void update(MinecraftServer server) {
        Map<UUID, ServerBossEvent> bars = BARS.computeIfAbsent(server, ignored -> new HashMap<>());
        HashSet<UUID> present = new HashSet<>(); WorldStore store = SpCobbleGen.store(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID(); present.add(id);
            Nearby found = store == null || store.data.config.hudRadius == 0 ? null : nearest(player, store.data.config.hudRadius);
            GeneratorHud.send(player, found, store == null ? null : store.data.config);
            if (found == null) { ServerBossEvent bar = bars.remove(id); if (bar != null) bar.removeAllPlayers(); continue; }
            GeneratorConfig config = store.data.config; long mined = found.progress.mined; int index = config.tierIndex(mined); var tier = config.tiers.get(index);
            Component label = index + 1 == config.tiers.size() ? tr("hudMax", index + 1, tier.name) : tr("hudProgress", index + 1, tier.name, mined - tier.threshold, config.tiers.get(index + 1).threshold - tier.threshold);
            String custom = config.hudLabel(mined); if (custom != null) label = Component.literal(custom);
            // Copied into an effectively final variable because label is reassigned above and the
            // lambda can't capture it.
            Component initialLabel = label;
            // Created once per player, then renamed and refilled in place.
            ServerBossEvent bar = bars.computeIfAbsent(id, ignored -> new ServerBossEvent(UUID.randomUUID(), initialLabel, BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.PROGRESS));
            bar.setName(label); bar.setProgress(config.levelProgress(mined));
            // Clients with the custom HUD get no boss bar
            if (GeneratorHud.supported(player)) bar.removePlayer(player); else bar.addPlayer(player);
        }
        // Bars of players no longer online lose their viewers and are removed.
        bars.entrySet().removeIf(entry -> { if (present.contains(entry.getKey())) return false; entry.getValue().removeAllPlayers(); return true; });
    }

    /**
     * Drops the server's whole bar map and detaches every viewer.
     */
    public static void clear(MinecraftServer server) { Map<UUID, ServerBossEvent> bars = BARS.remove(server); if (bars != null) bars.values().forEach(ServerBossEvent::removeAllPlayers); }
    /**
     * Null when the player has no bar.
     */
    public static ServerBossEvent barFor(ServerPlayer player) { return BARS.getOrDefault(player.level().getServer(), Map.of()).get(player.getUUID()); }
}
