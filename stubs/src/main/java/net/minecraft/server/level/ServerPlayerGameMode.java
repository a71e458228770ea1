// Stand-in for Minecraft's ServerPlayerGameMode: breaking a block removes it and, outside creative,
// drops what Block.getDrops returns.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public void setLevel(ServerLevel level) { this.level = level; }
    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean changeGameModeForPlayer(GameType type) { boolean changed = type != gameModeForPlayer; gameModeForPlayer = type; return changed; }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // No Fabric block-break events fire and adventure mode is not checked, unlike the game.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock || gameModeForPlayer == GameType.SPECTATOR) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!level.removeBlock(pos, false)) return false;
        // Outside creative, drops are always made, without the game's check for the right tool.
        if (!isCreative()) Block.dropResources(state, level, pos, blockEntity, player, player.getInventory().getItem(player.selectedSlot));
        return true;
    }
}
