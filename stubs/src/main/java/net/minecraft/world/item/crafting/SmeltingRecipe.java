// Stand-in for Minecraft's SmeltingRecipe: one ingredient item, one result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record SmeltingRecipe(Item ingredient, Item result) {
    public boolean matches(SingleRecipeInput input) { return input.item().getItem() == ingredient; }
    public ItemStack assemble(SingleRecipeInput input) { return new ItemStack(result); }
}
