/*
 * Hooks the block drop calculation so that the normal loot list is built first and SkillDrops can
 * then rewrite it for the breaking entity and tool.
 */
package dev.ralvifen.spcobblegen.mixin;

import dev.ralvifen.spcobblegen.SkillDrops;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Block.class)
public abstract class DropsMixin {

    /**
     * Injecting at RETURN means the usual drops are already computed. cancellable must be true, or
     * setReturnValue could not replace the returned list. The descriptor picks the static getDrops
     * overload that takes state, level, position, block entity, entity and tool.
     */
    @Inject(method = "getDrops(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;"
            + "Lnet/minecraft/world/level/block/entity/BlockEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/item/ItemStack;)Ljava/util/List;",
            at = @At("RETURN"), cancellable = true)
    private static void spcg$drops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool,
            CallbackInfoReturnable<List<ItemStack>> cir) {
        // SkillDrops passes every drop through unchanged unless a generated block is being broken.
        cir.setReturnValue(SkillDrops.apply(state, level, pos, entity, tool, cir.getReturnValue()));
    }
}
