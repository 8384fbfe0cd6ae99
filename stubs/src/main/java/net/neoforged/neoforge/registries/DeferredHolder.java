// Stand-in (stubs/): plain stand-in of NeoForge's DeferredHolder for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry created later by its {@link DeferredRegister}; also a {@link Holder} of it. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    /**
     * Set by hand here; NeoForge's holder binds from its registry.
     */
    void bind(T value) {
        this.value = value;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + key.location());
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }
}
