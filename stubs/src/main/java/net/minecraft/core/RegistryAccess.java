// Stand-in for Minecraft's RegistryAccess: the world's data-driven registries (here only enchantments).
package net.minecraft.core;

import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess() {
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT, null);
        enchantments.register(Enchantments.SILK_TOUCH.identifier().toString(), new Enchantment(1));
        // Only the enchantment registry exists, and it holds only silk touch. Any other registry,
        // or any other enchantment, throws here, unlike the game's full registry access.
        registries = Map.of(Registries.ENCHANTMENT, enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new NoSuchElementException("Missing registry " + key.identifier());
        return (Registry<T>) registry;
    }
}
