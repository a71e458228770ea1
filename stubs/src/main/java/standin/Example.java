// The start: does the host's part for one short session. It boots the stand-in loader with the mod,
// starts an integrated server on the world folder given, joins a local player whose client has the
// mod, builds a lava-and-water generator, mines it in survival while the server ticks, types /sgen,
// and prints the chat and what the HUD shows. Run it again on the same folder to go on.
package standin;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

public final class Example {
    public static void main(String[] args) {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world").toAbsolutePath();
        Loader.boot(world.resolveSibling("config"));
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = new MinecraftServer(world, 20261217L);
        server.start();
        ServerPlayer player = server.getPlayerList().placeNewPlayer("Player", client);
        ServerLevel level = player.level();

        // Lava source at the west end, water source at the east end, the spot between them walled in.
        BlockPos lava = new BlockPos(0, 64, 0), spot = lava.relative(Direction.EAST), water = spot.relative(Direction.EAST);
        for (BlockPos pos : new BlockPos[] {lava, spot, water}) {
            level.setBlockAndUpdate(pos.relative(Direction.DOWN), Blocks.STONE.defaultBlockState());
            level.setBlockAndUpdate(pos.relative(Direction.NORTH), Blocks.STONE.defaultBlockState());
            level.setBlockAndUpdate(pos.relative(Direction.SOUTH), Blocks.STONE.defaultBlockState());
        }
        level.setBlockAndUpdate(lava.relative(Direction.WEST), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(water, Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        player.setPos(1.5, 65, 3.5);

        int mined = 0;
        for (int tick = 0; tick < 2400 && mined < 25; tick++) {
            server.tickServer(() -> true);
            client.tick();
            var state = level.getBlockState(spot);
            if (!state.isAir() && state.getFluidState().isEmpty() && player.gameMode.destroyBlock(spot)) mined++;
        }
        System.out.println("Mined " + mined + " generated blocks; drops: " + level.droppedItems);

        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/sgen");
        for (int tick = 0; tick < 20; tick++) { server.tickServer(() -> true); client.tick(); }
        System.out.println("Chat:");
        for (Component line : client.gui.chat()) System.out.println("  " + line.getString());
        System.out.println("HUD:");
        var frame = client.render();
        frame.texts.stream().filter(text -> client.gui.chat().stream().noneMatch(line -> line.getString().equals(text)))
            .forEach(text -> System.out.println("  " + text));
        server.stopServer();
    }
}
