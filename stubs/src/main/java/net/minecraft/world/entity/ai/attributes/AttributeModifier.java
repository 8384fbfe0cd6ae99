// Stand-in (stubs/): plain stand-in of Minecraft's AttributeModifier for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

/** A change to an attribute's value, identified by id. */
public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public enum Operation {
        /** base + amount */
        ADD_VALUE,
        /** (sum of the above) * (1 + sum of amounts) */
        ADD_MULTIPLIED_BASE,
        /** (result) * product(1 + amount) */
        ADD_MULTIPLIED_TOTAL
    }
}
