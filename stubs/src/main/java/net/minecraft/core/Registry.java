// Stand-in (stubs/): plain stand-in of Minecraft's Registry for the ultimateultimateaddon host; not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A plain registry: ids to values, in registration order (numeric ids); optionally a default entry. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> list = new ArrayList<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry: lookups of unknown ids / numbers give the value registered as defaultId. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.add(id, value);
    }

    private synchronized Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        list.add(value);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    private T orDefault(Holder.Reference<T> ref) {
        if (ref != null) return ref.value();
        Holder.Reference<T> def = defaultId == null ? null : byId.get(defaultId);
        return def == null ? null : def.value();
    }

    /** The value, or the default (null when not defaulted). */
    public T get(ResourceLocation id) {
        return orDefault(byId.get(id));
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? defaultId : ref.key().location();
    }

    /** Registration number, or -1. */
    public int getId(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? -1 : list.indexOf(value);
    }

    public T byId(int id) {
        return id >= 0 && id < list.size() ? list.get(id) : orDefault(null);
    }

    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        Holder.Reference<T> ref = byId.get(key.location());
        if (ref == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return ref;
    }

    /** The registered entry's holder, or a direct holder for an unregistered value. */
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}
