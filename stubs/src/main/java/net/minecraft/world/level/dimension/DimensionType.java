// Stand-in (stubs/): plain stand-in of Minecraft's DimensionType for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;

/** The shape of a dimension, read from a dimension_type json. */
public record DimensionType(int minY, int height, boolean hasSkyLight, boolean hasCeiling, double coordinateScale) {
    /**
     * Missing keys get defaults; Minecraft's codec rejects them.
     */
    public static DimensionType fromJson(JsonObject json) {
        return new DimensionType(
                json.has("min_y") ? json.get("min_y").getAsInt() : 0,
                json.has("height") ? json.get("height").getAsInt() : 256,
                !json.has("has_skylight") || json.get("has_skylight").getAsBoolean(),
                json.has("has_ceiling") && json.get("has_ceiling").getAsBoolean(),
                json.has("coordinate_scale") ? json.get("coordinate_scale").getAsDouble() : 1.0);
    }
}
