// Stand-in for Minecraft's RecipeManager: a small smelting table (ores and raw metals to their
// ingots or gems, cobblestone to stone).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

public final class RecipeManager {
    private final List<RecipeHolder<SmeltingRecipe>> smelting = new ArrayList<>();

    public RecipeManager() {
        Map.ofEntries(Map.entry("cobblestone", "stone"), Map.entry("coal_ore", "coal"), Map.entry("iron_ore", "iron_ingot"),
                Map.entry("copper_ore", "copper_ingot"), Map.entry("gold_ore", "gold_ingot"), Map.entry("redstone_ore", "redstone"),
                Map.entry("lapis_ore", "lapis_lazuli"), Map.entry("diamond_ore", "diamond"), Map.entry("emerald_ore", "emerald"),
                Map.entry("raw_iron", "iron_ingot"), Map.entry("raw_gold", "gold_ingot"), Map.entry("raw_copper", "copper_ingot"))
            .forEach((in, out) -> smelting.add(new RecipeHolder<>("minecraft:" + out + "_from_smelting_" + in, new SmeltingRecipe(
                BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(in)), BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(out))))));
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, SingleRecipeInput input, Level level) {
        // Any recipe type but smelting gives empty here, while Minecraft looks up recipes of every
        // type.
        if (type != RecipeType.SMELTING) return Optional.empty();
        return smelting.stream().filter(r -> r.value().matches(input)).findFirst().map(r -> (RecipeHolder<T>) r);
    }
}
