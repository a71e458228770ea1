/*
 * Runs the server side of a skill-purchase menu for cobblestone generators, keeping all prices and
 * state on the server. The /slvl command calls open, which finds the nearest generator and calls
 * send. send builds a View, serializes it to JSON, sends it as a Snapshot and records a Session
 * for the player. Each Action packet from the client goes through handle, which throttles it and
 * checks it against that Session before calling buy. It then calls send again, so the client
 * always gets a fresh snapshot and a new token. The /sreset command runs reset, which needs two
 * calls within 15 seconds to replace a generator's progress. All three maps are keyed by player
 * UUID and are cleared on disconnect and on server stop.
 */
package dev.ralvifen.spcobblegen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Custom-UI menu protocol. All prices and state are server-authoritative. */
public final class SkillNetwork {
    /**
     * Maximum menu distance in blocks; within() compares the squared distance against this value
     * squared.
     */
    public static final double RANGE = 32;
    /**
     * The open menu for each player, overwritten by every send; handle rejects any action that has
     * no matching entry here.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Reset requests waiting for their second /sreset; each entry expires 15 seconds after it is
     * created.
     */
    private static final Map<UUID, PendingReset> RESETS = new HashMap<>();
    /**
     * System.nanoTime of each player's last accepted action, used by handle to drop actions closer
     * than 100 ms apart.
     */
    private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();

    private SkillNetwork() {
    }

    /**
     * Registers both payload directions, the action receiver, the cleanup hooks and the two
     * commands; the cleanup hooks keep entries from outliving a connection or a server run.
     */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Snapshot.TYPE, Snapshot.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Action.TYPE, Action.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(Action.TYPE, (action, context) -> handle(context.player(), action));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            SESSIONS.clear();
            RESETS.clear();
            LAST_ACTION.clear();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            SESSIONS.remove(id);
            RESETS.remove(id);
            LAST_ACTION.remove(id);
        });
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            dispatcher.register(Commands.literal("slvl").requires(source -> source.isPlayer()).executes(ctx -> {
                open(ctx.getSource().getPlayerOrException());
                return 1;
            }));
            // The command is offered only to players in creative mode, and reset checks creative
            // mode again itself.
            dispatcher.register(Commands.literal("sreset").requires(source -> source.getPlayer() != null && source.getPlayer().isCreative()).executes(ctx -> {
                reset(ctx.getSource().getPlayerOrException(), System.nanoTime());
                return 1;
            }));
        });
    }

    /**
     * Every key gets the "spcg.skills." prefix, so tr("none") resolves to spcg.skills.none.
     */
    private static Component tr(String key, Object... args) {
        return Component.translatable("spcg.skills." + key, args);
    }

    private static String dimension(ServerPlayer player) {
        return player.level().dimension().identifier().toString();
    }

    /**
     * Measures to the block's centre, so a player at (10.5, 64.5, 10.5) and pos (10, 64, 10) give
     * dx = dy = dz = 0, well under 32 squared = 1024; the chunk must also be loaded.
     */
    public static boolean within(ServerPlayer player, BlockPos pos) {
        double dx = player.getX() - pos.getX() - 0.5;
        double dy = player.getY() - pos.getY() - 0.5;
        double dz = player.getZ() - pos.getZ() - 0.5;
        return dx * dx + dy * dy + dz * dz <= RANGE * RANGE && player.level().hasChunkAt(pos);
    }

    /**
     * Needs the client to have registered the snapshot channel; otherwise it only sends a chat
     * message telling the player to install the client side.
     */
    public static void open(ServerPlayer player) {
        if (!ServerPlayNetworking.canSend(player, Snapshot.TYPE)) {
            player.sendSystemMessage(tr("install"));
            return;
        }
        GeneratorStatus.Nearby nearest = GeneratorStatus.nearest(player, RANGE);
        if (nearest == null) {
            player.sendSystemMessage(tr("none"));
            return;
        }
        send(player, nearest.pos(), "", true);
    }

    /**
     * Expects a store and an existing Progress entry for pos; open gets pos from
     * GeneratorStatus.nearest, and handle checks that the Progress entry is the same one. The
     * level is the tier index plus one, and next is the threshold of the following tier. With 3
     * tiers and tier index 1, level is 2 and next is tiers.get(2).threshold. With tier index 2,
     * level is 3 and next is 0.
     */
    private static void send(ServerPlayer player, BlockPos pos, String message, boolean open) {
        WorldStore store = SpCobbleGen.store(player.level().getServer());
        WorldStore.Progress progress = store.data.generators.get(SpCobbleGen.key(player.level(), pos));
        GeneratorConfig config = store.data.config;
        View view = new View();
        // A new random token on every send makes any action that carries an older token fail in
        // handle.
        view.token = UUID.randomUUID().toString();
        view.x = pos.getX();
        view.y = pos.getY();
        view.z = pos.getZ();
        view.level = config.tierIndex(progress.mined) + 1;
        view.levelName = config.tier(progress.mined).name;
        view.next = view.level < config.tiers.size() ? config.tiers.get(view.level).threshold : 0;
        view.progress = progress;
        view.config = config.skills;
        view.creative = player.isCreative();
        view.message = message;
        view.open = open;
        // Counts the items for every rank of every skill so the client can show whether each rank
        // is affordable; a repeated item id just rewrites the same count.
        for (SkillConfig.Skill skill : view.config.skills) {
            for (SkillConfig.Rank rank : skill.ranks) {
                view.items.put(rank.item, count(player, rank.item));
            }
        }
        // Stores the Progress object itself so that handle can detect by identity when it has been
        // replaced. Stores the skills config as JSON so that handle can detect config changes. The
        // session expires 120 seconds after it is sent.
        SESSIONS.put(player.getUUID(), new Session(view.token, dimension(player), pos.immutable(),
                progress, WorldStore.JSON.toJson(config.skills), System.nanoTime() + 120_000_000_000L));
        ServerPlayNetworking.send(player, new Snapshot(WorldStore.JSON.toJson(view)));
    }

    /**
     * Counts only inventory slots 0 to 35 and matches on the full registry id string, such as
     * "minecraft:cobblestone".
     */
    public static int count(ServerPlayer player, String id) {
        int total = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(id)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Returns a status key that becomes the View message. expectedRank must equal the player's
     * current rank, so a repeated or out-of-date click answers "stale" instead of buying twice.
     * Creative players skip every requirement and cost but still gain the rank.
     */
    public static String buy(ServerPlayer player, BlockPos pos, String id, int expectedRank) {
        WorldStore store = SpCobbleGen.store(player.level().getServer());
        if (store == null || !store.data.config.enabled || !within(player, pos)) {
            return "outOfRange";
        }
        WorldStore.Progress progress = store.data.generators.get(SpCobbleGen.key(player.level(), pos));
        if (progress == null || !Arrays.asList(SkillConfig.IDS).contains(id)) {
            return "stale";
        }
        SkillConfig.Skill skill = store.data.config.skills.skill(id);
        int current = progress.ranks.getOrDefault(id, 0);
        // A current rank equal to the number of ranks means the skill is already at its top rank.
        if (current != expectedRank || current >= skill.ranks.size()) {
            return "stale";
        }
        SkillConfig.Rank cost = skill.ranks.get(current);
        if (!player.isCreative()) {
            // Uses the same one-based level as the menu, so a cost of level 2 needs a tier index
            // of at least 1.
            if (store.data.config.tierIndex(progress.mined) + 1 < cost.level) {
                return "needLevel";
            }
            if (!skill.prerequisite.isEmpty()
                    && progress.ranks.getOrDefault(skill.prerequisite, 0) < skill.prerequisiteRank) {
                return "needPrerequisite";
            }
            if (progress.points < cost.points) {
                return "needPoints";
            }
            // Items are checked only when the rank asks for a count above zero; an unregistered
            // item id makes the rank impossible to buy.
            if (cost.count > 0 && (!SpCobbleGen.validItem(cost.item) || count(player, cost.item) < cost.count)) {
                return "needItems";
            }
        }
        // Copies slots 0 to 35 so the inventory can be restored if saving fails.
        ArrayList<ItemStack> before = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            before.add(player.getInventory().getItem(i).copy());
        }
        long points = progress.points;
        if (!player.isCreative()) {
            progress.points -= cost.points;
            int left = cost.count;
            // Takes items from the lowest slots first until the cost is paid. A cost of 10 with
            // stacks of 5 and 8 empties the first stack and leaves 3 in the second. The earlier
            // count check means the loop pays the full cost.
            for (int i = 0; i < 36 && left > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(cost.item)) {
                    int taken = Math.min(left, stack.getCount());
                    stack.shrink(taken);
                    left -= taken;
                }
            }
        }
        // The new rank is set before saving so the saved file includes it.
        progress.ranks.put(id, current + 1);
        store.dirty();
        try {
            store.save();
        } catch (Exception exception) {
            progress.points = points;
            progress.ranks.put(id, current);
            for (int i = 0; i < 36; i++) {
                player.getInventory().setItem(i, before.get(i));
            }
            store.dirty();
            SpCobbleGen.LOG.error("Cannot save skill purchase", exception);
            return "saveError";
        }
        // Pushes the changed inventory to the client's open container.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        return "bought";
    }

    private static void handle(ServerPlayer player, Action action) {
        long now = System.nanoTime();
        // The timestamp is updated before any checks below run, so rejected actions also start a
        // new 100 ms wait.
        if (now - LAST_ACTION.getOrDefault(player.getUUID(), 0L) < 100_000_000L) {
            return;
        }
        LAST_ACTION.put(player.getUUID(), now);
        Session session = SESSIONS.get(player.getUUID());
        WorldStore store = SpCobbleGen.store(player.level().getServer());
        // The Progress check compares by reference: a reset puts a new object into generators,
        // which invalidates any menu opened before it. When a check fails, the reply is a bare
        // View whose only content is the message "outOfRange".
        if (session == null || !session.token.equals(action.token) || session.expires < now
                || !session.dimension.equals(dimension(player)) || !within(player, session.pos)
                || store == null || !store.data.config.enabled
                || store.data.generators.get(SpCobbleGen.key(player.level(), session.pos)) != session.progress) {
            View view = new View();
            view.message = "outOfRange";
            ServerPlayNetworking.send(player, new Snapshot(WorldStore.JSON.toJson(view)));
            return;
        }
        String message = "";
        if (!action.skill.isEmpty()) {
            // An empty skill id only asks for a refresh. If the skills config JSON differs from
            // the one taken at send time, the action is answered "stale" without buying.
            message = !session.config.equals(WorldStore.JSON.toJson(store.data.config.skills)) ? "stale"
                    : buy(player, session.pos, action.skill, action.rank);
        }
        // Sends a fresh snapshot with open set to false and a new token, which replaces the
        // session.
        send(player, session.pos, message, false);
    }

    /**
     * The first call records a pending reset for the nearest generator and asks for confirmation.
     * A second call within 15 seconds replaces that generator's progress, but only if the player
     * is in the same dimension, still in range, and the entry is the same Progress object. The
     * caller supplies now.
     */
    public static void reset(ServerPlayer player, long now) {
        if (!player.isCreative()) {
            RESETS.remove(player.getUUID());
            player.sendSystemMessage(tr("creativeOnly"));
            return;
        }
        WorldStore store = SpCobbleGen.store(player.level().getServer());
        if (store == null || !store.data.config.enabled) {
            player.sendSystemMessage(tr("none"));
            return;
        }
        // The pending entry is removed on every call. An expired one starts a new confirmation,
        // and a cancelled one needs two more calls.
        PendingReset pending = RESETS.remove(player.getUUID());
        if (pending == null || now >= pending.expires) {
            GeneratorStatus.Nearby nearest = GeneratorStatus.nearest(player, RANGE);
            if (nearest == null) {
                player.sendSystemMessage(tr("none"));
                return;
            }
            RESETS.put(player.getUUID(), new PendingReset(dimension(player), nearest.pos().immutable(),
                    nearest.progress(), now + 15_000_000_000L));
            player.sendSystemMessage(tr("resetConfirm", nearest.pos().getX(), nearest.pos().getY(), nearest.pos().getZ()));
            return;
        }
        if (!pending.dimension.equals(dimension(player)) || !within(player, pending.pos)
                || store.data.generators.get(SpCobbleGen.key(player.level(), pending.pos)) != pending.progress) {
            player.sendSystemMessage(tr("resetCancelled"));
            return;
        }
        // A new default Progress object also fails every open Session for this generator, through
        // the reference check in handle.
        WorldStore.Progress fresh = new WorldStore.Progress();
        // The block already placed in the world stays marked as pending.
        fresh.pending = pending.progress.pending;
        String key = SpCobbleGen.key(player.level(), pending.pos);
        store.data.generators.put(key, fresh);
        store.dirty();
        try {
            store.save();
        } catch (Exception exception) {
            // Puts the original Progress object back when saving fails, so the generator's stored
            // progress is unchanged.
            store.data.generators.put(key, pending.progress);
            store.dirty();
            player.sendSystemMessage(tr("saveError"));
            return;
        }
        GeneratorStatus.update(player.level().getServer());
        player.sendSystemMessage(tr("resetDone"));
    }

    /**
     * The JSON shape of each snapshot. message holds a key from buy, or "stale" or "outOfRange";
     * items maps each rank item id to the player's count.
     */
    public static final class View {
        public String token = "";
        public String message = "";
        public int x;
        public int y;
        public int z;
        public int level;
        public String levelName = "";
        public long next;
        public boolean creative;
        public boolean open;
        public SkillConfig config;
        public WorldStore.Progress progress;
        public Map<String, Integer> items = new HashMap<>();
    }

    /**
     * The whole View travels as one JSON string of at most 32767 characters each way.
     */
    public record Snapshot(String json) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(Identifier.parse("sp_cobble_gen:skills"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = new StreamCodec<>() {
            @Override
            public Snapshot decode(RegistryFriendlyByteBuf buf) {
                return new Snapshot(buf.readUtf(32767));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Snapshot value) {
                buf.writeUtf(value.json, 32767);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Action(String token, String skill, int rank) implements CustomPacketPayload {
        public static final Type<Action> TYPE = new Type<>(Identifier.parse("sp_cobble_gen:skill_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Action> CODEC = new StreamCodec<>() {
            @Override
            public Action decode(RegistryFriendlyByteBuf buf) {
                // The token limit of 36 characters fits a UUID string, and skill ids are capped at
                // 16 characters.
                return new Action(buf.readUtf(36), buf.readUtf(16), buf.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, Action value) {
                buf.writeUtf(value.token, 36);
                buf.writeUtf(value.skill, 16);
                buf.writeInt(value.rank);
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The server's record of one open menu, checked field by field in handle.
     */
    private record Session(String token, String dimension, BlockPos pos,
            WorldStore.Progress progress, String config, long expires) {
    }

    /**
     * A requested reset: the target generator, its Progress object at request time, and a nanoTime
     * deadline.
     */
    private record PendingReset(String dimension, BlockPos pos, WorldStore.Progress progress, long expires) {
    }
}
