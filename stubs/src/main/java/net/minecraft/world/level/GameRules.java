// Stand-in (stubs/): plain stand-in of Minecraft's GameRules for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named boolean rules of a world; rules are registered once with their default values. */
public class GameRules {
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        // Nothing is stored or checked; Minecraft throws on a duplicate name.
        Key<T> key = new Key<>(name, category, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> key.type.create());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public enum Category { PLAYER }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Type<T> type;

        Key(String id, Category category, Type<T> type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** Makes the value of a rule. */
    public interface Type<T extends Value<T>> {
        T create();
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        /**
         * Final: no setter, unlike Minecraft.
         */
        private final boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return () -> new BooleanValue(defaultValue);
        }

        public boolean get() {
            return value;
        }
    }
}
