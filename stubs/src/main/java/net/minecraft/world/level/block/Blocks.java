// Stand-in (stubs/): plain stand-in of Minecraft's Blocks for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A small set of plain blocks registered in {@link BuiltInRegistries#BLOCK} (air first, id 0). */
public final class Blocks {
    public static final Block AIR = register("air", 0x000000);
    public static final Block STONE = register("stone", 0x707070);
    public static final Block DEEPSLATE = register("deepslate", 0x646464);
    public static final Block DIRT = register("dirt", 0x976D4D);
    public static final Block GRASS_BLOCK = register("grass_block", 0x7FB238);
    public static final Block SHORT_GRASS = register("short_grass", 0x007C00);
    public static final Block SAND = register("sand", 0xF7E9A3);
    public static final Block GRAVEL = register("gravel", 0x707070);
    public static final Block WATER = register("water", 0x4040FF);
    public static final Block LAVA = register("lava", 0xFF0000);
    public static final Block SNOW = register("snow", 0xFFFFFF);
    public static final Block ICE = register("ice", 0xA0A0FF);
    public static final Block OAK_LOG = register("oak_log", 0x8F7748);
    public static final Block OAK_LEAVES = register("oak_leaves", 0x007C00);
    public static final Block BEDROCK = register("bedrock", 0x707070);
    public static final Block NETHERRACK = register("netherrack", 0x700200);
    public static final Block END_STONE = register("end_stone", 0xF7E9A3);

    private Blocks() {
    }

    private static Block register(String path, int mapColor) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), new Block(mapColor));
    }

    /** Forces the registration above (the server calls it on start). */
    public static void bootstrap() {
    }
}
