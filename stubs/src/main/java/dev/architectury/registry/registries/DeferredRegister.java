// Stand-in (stubs/): plain stand-in of Architectury's DeferredRegister for the ultimateultimateaddon host; not the real class.
package dev.architectury.registry.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;
import standin.host.ModLoading;

/** Collects a mod's entries of one registry and creates them in the registry step (or at once outside loading). */
public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<Registry<T>> registryKey;
    private final Map<RegistrySupplier<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(String modId, ResourceKey<Registry<T>> registryKey) {
        this.modId = modId;
        this.registryKey = registryKey;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<Registry<T>> registryKey) {
        return new DeferredRegister<>(modId, registryKey);
    }

    public <R extends T> RegistrySupplier<R> register(String id, Supplier<? extends R> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register " + id + " after the registry step");
        }
        RegistrySupplier<R> entry = new RegistrySupplier<>(ResourceLocation.fromNamespaceAndPath(modId, id));
        entries.put(entry, supplier);
        return entry;
    }

    public void register() {
        IEventBus bus = ModLoading.modBus(modId);
        if (bus == null) {
            createEntries();
        } else {
            // Entries are created on the first RegisterEvent of any registry, not only the one for
            // registryKey, and the registered flag turns every later event into a no-op; NeoForge
            // posts this event once for each registry.
            bus.addListener(RegisterEvent.class, e -> createEntries());
        }
    }

    @SuppressWarnings("unchecked")
    private void createEntries() {
        if (registered) {
            return;
        }
        registered = true;
        Registry<T> registry = net.neoforged.neoforge.registries.DeferredRegister.registryOf(registryKey);
        entries.forEach((entry, supplier) -> {
            T value = supplier.get();
            Registry.register(registry, entry.getId(), value);
            ((RegistrySupplier<T>) entry).bind(value);
        });
    }
}
