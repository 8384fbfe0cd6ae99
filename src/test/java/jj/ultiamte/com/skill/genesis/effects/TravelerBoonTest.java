/*
 * Writes hand-built Anvil region files into the test server's region folder, then presses a
 * traveler vessel's slot key and checks what TravelerChunkData gathered and what TravelerMapScreen
 * draws. region packs chunk payloads behind the location and timestamp tables. chunk builds a
 * single-section chunk NBT with a chosen palette and surface heightmap, and pack fills the packed
 * long arrays both of these need. The test then reads per-region chunk bits and majority blocks,
 * and samples screenshot pixels through pixel.
 */
package jj.ultiamte.com.skill.genesis.effects;

import jj.ultiamte.com.GameTestBase;
import jj.ultiamte.com.client.TravelerChunkData;
import jj.ultiamte.com.client.TravelerMapScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class TravelerBoonTest extends GameTestBase {
    /**
     * A fresh directory per test, used for the screenshot.
     */
    @TempDir
    Path tmp;

    /** An Anvil region file: offset/sector-count and timestamp tables, then per chunk length, compression 2 and data. */
    static void region(String name, Map<Integer, byte[]> chunks) throws IOException {
        // 1024 location ints, then 1024 timestamp ints, 4096 bytes each. Chunk data therefore
        // starts at sector 2.
        ByteBuffer header = ByteBuffer.allocate(8192);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int sector = 2;
        for (Map.Entry<Integer, byte[]> e : chunks.entrySet()) {
            byte[] data = e.getValue();
            // A 4-byte length and 1 compression byte come before the data, rounded up to whole
            // 4096-byte sectors. For example, 1000 bytes need (1005 + 4095) / 4096 = 1 sector.
            int sectors = (data.length + 5 + 4095) / 4096;
            // The length counts the compression byte. The rest of the last sector stays zero.
            body.write(ByteBuffer.allocate(sectors * 4096).putInt(data.length + 1).put((byte) 2).put(data).array());
            // The key is the chunk's index in the region (x + 32·z in Anvil). Its location entry
            // is offset << 8 | sector count, and its timestamp is fixed.
            header.putInt(e.getKey() * 4, sector << 8 | sectors).putInt(4096 + e.getKey() * 4, 1_700_000_000);
            sector += sectors;
        }
        Path file = game.server().getWorldPath().resolve("region").resolve(name);
        Files.createDirectories(file.getParent());
        byte[] all = body.toByteArray();
        Files.write(file, ByteBuffer.allocate(8192 + all.length).put(header.array()).put(all).array());
    }

    /** Sets entry {@code index} of a packed long array whose entries don't span longs, as chunks store them. */
    static void pack(long[] data, int index, int bits, long value) {
        // With 5 bits, 64 / 5 = 12 entries fit in a long, so entry 30 goes to long 2 at bit 6 × 5
        // = 30. Because of |=, each index must be set at most once on a zeroed array.
        data[index / (64 / bits)] |= value << (index % (64 / bits) * bits);
    }

    /** zlib NBT of a 1.21 chunk (bottom at -64) whose surface (height 64) lies in section Y=4, with that palette and packed states. */
    static byte[] chunk(long[] states, Block... palette) throws IOException {
        ListTag pal = new ListTag();
        for (Block b : palette) {
            CompoundTag t = new CompoundTag();
            t.putString("Name", BuiltInRegistries.BLOCK.getKey(b).toString());
            pal.add(t);
        }
        CompoundTag blockStates = new CompoundTag();
        blockStates.put("palette", pal);
        // A one-entry palette needs no data array, so single-block chunks pass null.
        if (states != null) blockStates.putLongArray("data", states);
        CompoundTag section = new CompoundTag();
        // Section Y=4 spans y 64 to 79, so its bottom layer holds the surface at 64.
        section.putByte("Y", (byte) 4);
        section.put("block_states", blockStates);
        ListTag sections = new ListTag();
        sections.add(section);
        long[] surface = new long[37]; // 9 bits an entry: one above the top block, counted from the bottom
        // At 9 bits, 7 entries fit in a long, so 256 columns fill 37 longs. Each column gets 64 +
        // 64 + 1 = 129, which puts the top block at y 64.
        for (int i = 0; i < 256; i++) pack(surface, i, 9, 64 + 64 + 1);
        CompoundTag heightmaps = new CompoundTag();
        heightmaps.putLongArray("WORLD_SURFACE", surface);
        CompoundTag root = new CompoundTag();
        root.putString("Status", "minecraft:full");
        root.put("Heightmaps", heightmaps);
        // yPos −4 puts the bottom section at y −64.
        root.putInt("yPos", -4);
        root.put("sections", sections);
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // Deflate output is zlib, which matches compression type 2 in region.
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(z))) {
            NbtIo.write(root, out);
        }
        return z.toByteArray();
    }

    static int id(Block b) {
        return BuiltInRegistries.BLOCK.getId(b);
    }

    @Test
    void travelerVesselOpensMapOfRegionChunks() throws IOException {
        genesis("Kaede", "tensura:traveler");
        long[] mixed = new long[342]; // 17 palette entries: 5 bits, 12 a long
        // 12 water entries (palette index 16) at x 2, 6, 10, 14 and z 6, 10, 14 on the bottom
        // layer, indexed z·16 + x. Every other entry is 0, stone.
        for (int z : new int[] {6, 10, 14}) for (int x = 2; x < 16; x += 4) pack(mixed, z * 16 + x, 5, 16);
        Block[] palette = new Block[17];
        Arrays.fill(palette, Blocks.STONE);
        palette[16] = Blocks.WATER;
        Map<Integer, byte[]> r00 = new TreeMap<>();
        // Index 1 is chunk (1,0), 2 is (2,0), 32 is (0,1), and 33 is (1,1), whose bytes aren't
        // valid chunk data.
        r00.put(1, chunk(null, Blocks.GRASS_BLOCK));
        r00.put(2, chunk(null, Blocks.SAND));
        r00.put(32, chunk(mixed, palette));
        r00.put(33, new byte[] {1, 2, 3});
        region("r.0.0.mca", r00);
        // Index 1023 is the region's last chunk, world chunk (−1,−1).
        region("r.-1.-1.mca", Map.of(1023, chunk(null, Blocks.SNOW)));
        region("r.65.0.mca", Map.of(0, chunk(null, Blocks.SAND)));
        region("r.1.1.mca", Map.of());

        game.press("Kaede", "ultimateultimateaddon:ultimate_vessel_slot_1", 0);

        Map<Long, TravelerChunkData.RegionData> regions = TravelerChunkData.getRegions();
        assertEquals(2, regions.size(), regions.keySet().toString());
        TravelerChunkData.RegionData own = regions.get(0L);
        // One bit per chunk index. Byte 0 holds chunks 1 and 2 as 0b110 = 6, and byte 4 holds
        // chunks 32 and 33 as 0b11 = 3, so the unreadable chunk still counts. Chunk 1023 is bit 7
        // of byte 127, 0x80.
        assertEquals(6, own.chunkBits()[0]);
        assertEquals(3, own.chunkBits()[4]);
        assertArrayEquals(new int[] {id(Blocks.GRASS_BLOCK), id(Blocks.SAND), id(Blocks.WATER), 0}, own.chunkMajorityBlocks());
        assertArrayEquals(new int[] {id(Blocks.SNOW)}, regions.get(-1L).chunkMajorityBlocks());
        assertEquals((byte) 0x80, regions.get(-1L).chunkBits()[127]);
        assertInstanceOf(TravelerMapScreen.class, Minecraft.getInstance().screen);

        Path png = tmp.resolve("map.png");
        game.screenshot(png);
        BufferedImage img = ImageIO.read(png.toFile());
        // Each row is chunk x, chunk z and the expected RGB. The unreadable chunk 33 must come out
        // grey.
        int[][] expected = {{1, 0, 0x7FB238}, {2, 0, 0xF7E9A3}, {0, 1, 0x4040FF}, {1, 1, 0x808080}, {-1, -1, 0xFFFFFF}};
        for (int[] e : expected) assertEquals(e[2], pixel(img, e[0], e[1]), "chunk " + e[0] + "," + e[1]);
        // Chunk (3,0) has no entry, so it must match a far-off ungenerated chunk.
        assertEquals(pixel(img, -20, 20), pixel(img, 3, 0), "ungenerated chunk painted");
    }

    /** Colour in the middle of the square TravelerMapScreen draws for a chunk (player at chunk 0,0). */
    static int pixel(BufferedImage img, int cx, int cz) {
        // Each chunk is a 3-unit square offset from the screen centre, and 1 more unit reaches its
        // middle. All of it is scaled by GUI_SCALE to screenshot pixels, and the mask drops alpha.
        int s = Minecraft.GUI_SCALE;
        return img.getRGB(s * (Minecraft.GUI_WIDTH / 2 + 3 * cx) + s, s * (Minecraft.GUI_HEIGHT / 2 + 3 * cz) + s) & 0xFFFFFF;
    }
}
