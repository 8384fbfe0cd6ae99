// Stand-in (stubs/): plain stand-in of Minecraft's AttributeInstance for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** One attribute of one entity: base value plus modifiers by id. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }

    public Attribute getAttribute() { return attribute; }

    public Collection<AttributeModifier> getModifiers() { return modifiers.values(); }

    /**
     * Unlike Minecraft, no dirty mark or change callback.
     */
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }

    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }

    /** Adds a modifier; like Minecraft, one with the same id already present is an error. */
    public void addPermanentModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
    }

    /** A modifier the entity's save leaves out; the stand-in saves no attributes, so it is added as any other. */
    public void addTransientModifier(AttributeModifier modifier) {
        addPermanentModifier(modifier);
    }

    public boolean removeModifier(ResourceLocation id) { return modifiers.remove(id) != null; }

    public void removeModifier(AttributeModifier modifier) { removeModifier(modifier.id()); }

    /** base + sum(ADD_VALUE), times (1 + sum(ADD_MULTIPLIED_BASE)), times each (1 + ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0 + m.amount();
        }
        return attribute.sanitizeValue(value);
    }
}
