/*
 * Sends each client that registered the HUD channel a snapshot of the nearest generator, as one
 * JSON string in a custom play payload. register must run before send so the payload type and
 * codec are known. With no generator found, the View goes out with visible false, so the client
 * can hide its display.
 */
package dev.ralvifen.spcobblegen;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class GeneratorHud {
    /**
     * The JSON string is capped at 4096 characters when written and when read.
     */
    public record Frame(String json) implements CustomPacketPayload { public static final Type<Frame> TYPE = new Type<>(Identifier.parse("sp_cobble_gen:hud")); public static final StreamCodec<RegistryFriendlyByteBuf, Frame> CODEC = new StreamCodec<>() { public Frame decode(RegistryFriendlyByteBuf buf) { return new Frame(buf.readUtf(4096)); } public void encode(RegistryFriendlyByteBuf buf, Frame frame) { buf.writeUtf(frame.json, 4096); } }; public Type<? extends CustomPacketPayload> type() { return TYPE; } }
    public static final class View { public boolean visible; public String dimension = "", name = "", label = "", anchor = "TOP_RIGHT"; public int level, x, y, z, radius, offsetX, offsetY, blocksPerPoint; public long current, required, points, pointProgress, total; public float progress; }
    public static void register() { PayloadTypeRegistry.clientboundPlay().register(Frame.TYPE, Frame.CODEC); }
    public static boolean supported(ServerPlayer player) { return ServerPlayNetworking.canSend(player, Frame.TYPE); }
    public static void send(ServerPlayer player, GeneratorStatus.Nearby found, GeneratorConfig c) {
        // Values follow GeneratorConfig's hudLabel and levelProgress, with required 0 at the last
        // level; the config is only read when a generator was found, so it may be null otherwise.
        if (!supported(player)) return; View v = new View(); if (found != null) { var state = found.progress(); int index = c.tierIndex(state.mined); var tier = c.tiers.get(index); v.visible = true; v.dimension = player.level().dimension().identifier().toString(); v.name = tier.name; v.level = index + 1; v.x = found.pos().getX(); v.y = found.pos().getY(); v.z = found.pos().getZ(); v.radius = c.hudRadius; v.offsetX = c.hudOffsetX; v.offsetY = c.hudOffsetY; v.anchor = c.hudAnchor; v.current = state.mined - tier.threshold; v.required = index + 1 < c.tiers.size() ? c.tiers.get(index + 1).threshold - tier.threshold : 0; v.total = state.mined; v.points = state.points; v.pointProgress = state.pointProgress; v.blocksPerPoint = c.skills.blocksPerPoint; v.progress = c.levelProgress(state.mined); String custom = c.hudLabel(state.mined); v.label = custom == null ? "" : custom; }
        ServerPlayNetworking.send(player, new Frame(WorldStore.JSON.toJson(v)));
    }
}
