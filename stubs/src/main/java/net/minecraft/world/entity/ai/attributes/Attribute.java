// Stand-in (stubs/): plain stand-in of Minecraft's Attribute for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.ai.attributes;

/** A kind of entity attribute with its default base value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() { return descriptionId; }

    public double getDefaultValue() { return defaultValue; }

    /** Clamps a computed value into the attribute's range (none here). */
    public double sanitizeValue(double value) { return value; }
}
