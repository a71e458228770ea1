/*
 * Applies mining skills to the drops of a generated block. begin() records, per server thread, the
 * level, position, config and that generator's progress; apply() transforms the matching block's
 * drops at most once, and end() clears the record. transform() rolls smelting, doubling and
 * compression once per break, changes copies of the stacks and splits the results into legal stack
 * sizes.
 */
package dev.ralvifen.spcobblegen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;

public final class SkillDrops {
    // Generated block currently being broken on this thread.
    private static final ThreadLocal<Context> ACTIVE = new ThreadLocal<>();

    private SkillDrops() { }

    public static void begin(ServerLevel level, BlockPos pos, boolean generated) {
        // Cleared first so that a context left by an earlier break never applies to a
        // non-generated block.
        ACTIVE.remove();
        if (!generated) return;
        Context c = new Context(); c.level = level; c.pos = pos.immutable();
        WorldStore s = SpCobbleGen.store(level.getServer()); c.config = s.data.config;
        c.progress = s.data.generators.get(SpCobbleGen.key(level, pos)); ACTIVE.set(c);
    }

    public static void end() { ACTIVE.remove(); }

    public static List<ItemStack> apply(BlockState state, ServerLevel level, BlockPos pos,
            Entity entity, ItemInstance tool, List<ItemStack> drops) {
        Context c = ACTIVE.get();
        // Only the first drop call for the recorded block is changed; other positions, other
        // levels, blocks with block entities and empty drop lists pass through untouched.
        if (c == null || c.applied || c.level != level || !c.pos.equals(pos) || state.hasBlockEntity() || drops.isEmpty()) return drops;
        // Set before the silk-touch test, so a silk-touch break also uses up the one allowed call.
        c.applied = true;
        Holder.Reference<Enchantment> silk = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SILK_TOUCH);
        if (EnchantmentHelper.getItemEnchantmentLevel(silk, tool) > 0) return drops;
        return transform(level, drops, c.config.skills, c.progress);
    }

    public static List<ItemStack> transform(ServerLevel level, List<ItemStack> drops,
            SkillConfig skills, WorldStore.Progress p) {
        // Effects are percentages and nextDouble() is below 1, so an effect of 0 never triggers
        // and 100 always does. Each roll covers every stack in this drop list.
        boolean smelt = level.getRandom().nextDouble() * 100.0 < skills.effect(p, "smelt");
        boolean twice = level.getRandom().nextDouble() * 100.0 < skills.effect(p, "double");
        boolean compress = level.getRandom().nextDouble() * 100.0 < skills.effect(p, "compress");
        ArrayList<ItemStack> result = new ArrayList<>();
        for (ItemStack original : drops) {
            ItemStack stack = original.copy();
            if (smelt) {
                var input = new SingleRecipeInput(stack.copyWithCount(1));
                var recipe = level.getServer().getRecipeManager().getRecipeFor(RecipeType.SMELTING, input, level);
                if (recipe.isPresent()) {
                    ItemStack cooked = recipe.get().value().assemble(input);
                    // The recipe is matched on one item and its result is scaled by the stack
                    // size, capped at 4096, so a 3-item stack whose recipe yields 1 becomes 3.
                    if (!cooked.isEmpty()) stack = cooked.copyWithCount(Math.min(4096, cooked.getCount() * stack.getCount()));
                }
            }
            if (twice) stack.setCount(Math.min(4096, stack.getCount() * 2));
            String mapped = skills.compression.get(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            // Compression is looked up after smelting and doubling and trades one item for one
            // mapped block. It happens once per call because compress is then cleared, so with the
            // default map 2 iron ingots become one iron block and one ingot.
            if (compress && mapped != null && SpCobbleGen.validItem(mapped) && !stack.isEmpty()) {
                result.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(mapped))));
                stack.shrink(1); compress = false;
            }
            // Splits oversized counts into legal stacks, so 130 cobblestone with a maximum of 64
            // gives 64, 64 and 2.
            while (!stack.isEmpty()) {
                int amount = Math.min(stack.getCount(), stack.getMaxStackSize());
                result.add(stack.copyWithCount(amount)); stack.shrink(amount);
            }
        }
        return result;
    }

    private static final class Context {
        ServerLevel level; BlockPos pos; WorldStore.Progress progress; GeneratorConfig config; boolean applied;
    }
}
