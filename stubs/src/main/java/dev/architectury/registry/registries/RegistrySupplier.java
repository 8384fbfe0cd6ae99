// Stand-in (stubs/): plain stand-in of Architectury's RegistrySupplier for the ultimateultimateaddon host; not the real class.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A registry entry created by an Architectury {@link DeferredRegister}. */
public class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistrySupplier(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + id);
        }
        return value;
    }
}
