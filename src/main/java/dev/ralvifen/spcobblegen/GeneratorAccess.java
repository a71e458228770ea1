package dev.ralvifen.spcobblegen;

import net.minecraft.world.entity.player.Player;

/**
 * Who may edit the generator settings: players with game-master permission (level 2). A missing
 * player, such as one who left, may not.
 */
public final class GeneratorAccess {
    private GeneratorAccess() { }

    public static boolean canEdit(Player player) {
        return player != null && player.hasPermissions(2);
    }
}
