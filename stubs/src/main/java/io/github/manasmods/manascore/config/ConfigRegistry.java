// Stand-in (stubs/): plain stand-in of ManasCore's ConfigRegistry for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.config;

import java.util.HashMap;
import java.util.Map;

/** Config objects by class; the stand-in has no config files, so each holds its defaults. */
public final class ConfigRegistry {
    private static final Map<Class<?>, Object> CONFIGS = new HashMap<>();

    private ConfigRegistry() {
    }

    public static <T> T getConfig(Class<T> type) {
        return type.cast(CONFIGS.computeIfAbsent(type, t -> {
            try {
                return t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create config " + t.getName(), e);
            }
        }));
    }
}
