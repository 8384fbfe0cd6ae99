// Stand-in (stubs/): plain stand-in of Minecraft's AttributeMap for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entity's attributes. Stand-in simplification: every entity supports every attribute; an instance is
 * created at its default base value the first time it is asked for.
 */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        return instances.computeIfAbsent(attribute.value(), AttributeInstance::new);
    }

    public double getValue(Holder<Attribute> attribute) { return getInstance(attribute).getValue(); }

    /** The instances asked for so far (the host's {@code info}). */
    public Iterable<AttributeInstance> getInstances() { return instances.values(); }
}
