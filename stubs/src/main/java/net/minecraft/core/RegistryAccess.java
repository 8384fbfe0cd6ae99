// Stand-in (stubs/): plain stand-in of Minecraft's RegistryAccess for the ultimateultimateaddon host; not the real class.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Access to registries by key (the server's data-driven ones plus the built-in ones). */
public interface RegistryAccess {
    <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

    interface Frozen extends RegistryAccess {
    }

    /** A builder of the server's registries (filled in order); lookups fall back to {@link BuiltInRegistries#REGISTRY}. */
    static Builder builder() {
        return new Builder();
    }

    final class Builder implements Frozen {
        private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();

        private Builder() {
        }

        public <T> Builder add(ResourceKey<? extends Registry<T>> key, Map<ResourceLocation, T> entries) {
            Registry<T> registry = new Registry<>(key);
            entries.forEach((id, value) -> Registry.register(registry, id, value));
            registries.put(key.location(), registry);
            return this;
        }

        public Frozen freeze() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key.location());
            if (r == null) r = BuiltInRegistries.REGISTRY.get(key.location());
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<E>) r;
        }
    }
}
