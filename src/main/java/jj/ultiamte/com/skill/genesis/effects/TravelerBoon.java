package jj.ultiamte.com.skill.genesis.effects;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import jj.ultiamte.com.network.OpenTravelerMapPayload;
import jj.ultiamte.com.network.TravelerMapDataPayload;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.ThresholdEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Traveler — {@link EmissionType#NONE} ability.
 * Opens a full-screen map of all generated chunks in the current **dimension**,
 * sending data from the region files within the scan radius.
 * <p>
 * Reads the 4 KiB region file header to generate the chunk-bitmap,
 * then samples a 4×4 grid of surface points in each generated chunk (up to 30,000 chunks total)
 * to tally the most-common surface block in each chunk.
 * </p>
 */
public class TravelerBoon implements Boon {

    private final String originName;

    /**
     * Measured in region coordinates from region 0,0, not from the player. Each region is 32×32
     * chunks, so ±64 regions reaches 2048 chunks from the origin on each axis.
     */
    private static final int SCAN_RADIUS = 64;          // ±64 region files

    /**
     * One budget shared by all regions in a scan. Once it is used up, later regions are skipped
     * and the last region read may have fewer block entries than set bits.
     */
    private static final int MAX_MAJORITY_CHUNKS = 30000;
    private static final int MAJORITY_SAMPLES_PER_AXIS = 4;

    public TravelerBoon(String originName) {
        this.originName = originName;
    }

    @Override public boolean isActive() { return true; }
    @Override public EmissionType getEmissionType() { return EmissionType.NONE; }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        // Non-player wielders, and any client-side call, do nothing.
        if (!(wielder instanceof ServerPlayer player)) return;

        // Read all region files for the player's current dimension
        List<TravelerMapDataPayload.RegionEntry> regions = scanRegionFiles(player);

        // Send open command and then the actual map data in separate packets
        PacketDistributor.sendToPlayer(player, new OpenTravelerMapPayload());
        // Sent after the open packet so the data never goes out without it.
        PacketDistributor.sendToPlayer(player, new TravelerMapDataPayload(regions));
    }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target,
                           Map<SkillKeyword, ThresholdEffect> effects) {
        // The keyword effects have no influence on this ability.
        onActivate(wielder, target);
    }

    @Override public String getOriginName() { return originName; }

    @Override public String getDisplayName() { return "Traveler"; }

    @Override public String getDescription() {
        return "Open a map of all generated chunks in the current dimension.";
    }

    // ── Bulk region file loading ──────────────────────────────────────

    /**
     * Scans the {@code .mca} region files in the player's current dimension,
     * reads each file's 4 KiB header to reconstruct the 32×32 chunk-presence bitmap,
     * and reads each generated chunk to compute a representative top block.
     * <p>
     * For each region file in the scan area, reads the file directly from disk
     * (not via ChunkMap), so chunks are accessible regardless of whether they
     * are currently loaded.  Completes all scanning before returning data that
     * can be sent to the client.
     * </p>
     * <p>
     * Any failure on a single region file is silently skipped — the map simply
     * shows nothing for that region.
     * </p>
     */
    private static List<TravelerMapDataPayload.RegionEntry> scanRegionFiles(ServerPlayer player) {
        List<TravelerMapDataPayload.RegionEntry> regions = new ArrayList<>();
        int totalChunksScanned = 0;

        try {
            // -- resolve region directory via reflection to the private storageSource field --
            Field storageField = MinecraftServer.class.getDeclaredField("storageSource");
            storageField.setAccessible(true);
            LevelStorageSource.LevelStorageAccess storageAccess =
                    (LevelStorageSource.LevelStorageAccess) storageField.get(player.getServer());
            Path dimensionPath = storageAccess.getDimensionPath(
                    player.level().dimension());
            File regionDir = dimensionPath.resolve("region").toFile();
            if (!regionDir.isDirectory()) return regions;

            // -- list .mca files --
            File[] files = regionDir.listFiles((dir, name) -> name.endsWith(".mca"));
            // listFiles returns null when the directory cannot be read.
            if (files == null) return regions;
            // listFiles gives no ordering guarantee, so which regions fit under the chunk cap can
            // vary between runs.
            for (File f : files) {
                if (totalChunksScanned >= MAX_MAJORITY_CHUNKS) {
                    break;
                }
                String name = f.getName();
                int rx = parseRegionCoord(name, 1);
                int rz = parseRegionCoord(name, 2);
                // MIN_VALUE is the marker for a name that does not parse as r.<x>.<z>.mca.
                if (rx == Integer.MIN_VALUE || rz == Integer.MIN_VALUE) continue;
                // Inclusive bounds, giving at most 129×129 region files.
                if (Math.abs(rx) > SCAN_RADIUS || Math.abs(rz) > SCAN_RADIUS) continue;

                // Pass only the budget left, so the total never exceeds MAX_MAJORITY_CHUNKS.
                RegionData data = readRegionFile(f, MAX_MAJORITY_CHUNKS - totalChunksScanned);
                // A file shorter than 8 KiB still gets an entry, with an all-clear bitmap and no
                // blocks. A file with no chunks returns null and gets no entry.
                if (data != null && data.bits != null) {
                    int[] blocks = data.chunkMajorityBlocks != null
                            ? data.chunkMajorityBlocks : new int[0];
                    // One entry per generated chunk actually read, which is what counts against
                    // the cap.
                    totalChunksScanned += blocks.length;
                    regions.add(new TravelerMapDataPayload.RegionEntry(
                            rx, rz, data.bits, blocks));
                }
            }
        } catch (Exception e) {
            // Any failure here ends the whole scan, but regions already collected are still
            // returned.
            ultimateultimateaddon.LOGGER.error(
                    "TravelerBoon: failed to scan region files: {}", e.getMessage());
        }

        return regions;
    }

    /**
     * bits holds one bit per chunk slot in header order. chunkMajorityBlocks holds one id per
     * generated chunk in that same order.
     */
    private record RegionData(byte[] bits, int[] chunkMajorityBlocks) {}

    private static RegionData readRegionFile(File file, int maxChunks) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // File must be at least 8 KiB (header + timestamp table)
            if (raf.length() < 8192L) {
                return new RegionData(new byte[128], new int[0]);
            }

            // Read entire 4 KiB chunk-offset table (1024 entries × 4 bytes)
            byte[] header = new byte[4096];
            raf.readFully(header);

            // Build 1024-bit chunk-presence bitmap (128 bytes)
            byte[] bits = new byte[128];
            for (int i = 0; i < 1024; i++) {
                // Each entry is a 3-byte big-endian sector offset followed by a 1-byte sector
                // count.
                int offsetHigh = (header[i * 4] & 0xFF);
                int sectorCount = (header[i * 4 + 3] & 0xFF);
                if (offsetHigh != 0 || sectorCount != 0) {
                    // Bit i is stored LSB-first. Slot 37 sets byte 4, bit 5.
                    int byteIndex = i >> 3;       // i / 8
                    int bitIndex = i & 7;         // i % 8
                    bits[byteIndex] |= (byte) (1 << bitIndex);
                }
            }

            boolean anyGenerated = false;
            for (byte b : bits) {
                if (b != 0) { anyGenerated = true; break; }
            }
            // Returning null here means the region is left out of the payload entirely.
            if (!anyGenerated) {
                return null;
            }

            int[] chunkMajorityBlocks = extractMajorityBlocksForRegion(raf, header, maxChunks);
            return new RegionData(bits, chunkMajorityBlocks);
        } catch (IOException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    private static int[] extractMajorityBlocksForRegion(RandomAccessFile raf, byte[] header, int maxChunks) {
        // Sized to the whole remaining budget and trimmed at the end.
        int[] tempBlocks = new int[maxChunks];
        int blockCount = 0;
        for (int i = 0; i < 1024 && blockCount < maxChunks; i++) {
            int offsetHigh = (header[i * 4] & 0xFF);
            int offsetMid = (header[i * 4 + 1] & 0xFF);
            int offsetLow = (header[i * 4 + 2] & 0xFF);
            int sectorCount = (header[i * 4 + 3] & 0xFF);
            // Offsets count 4096-byte sectors. Bytes 00 00 02 mean file position 8192, just past
            // the two tables.
            int sectorOffset = (offsetHigh << 16) | (offsetMid << 8) | offsetLow;
            boolean generated = sectorOffset != 0 || sectorCount != 0;

            if (generated) {
                // A generated chunk that cannot be read still takes a slot, holding 0. This keeps
                // the array aligned with the bitmap order.
                int blockId = 0;
                if (sectorOffset != 0) {
                    try {
                        raf.seek((long) sectorOffset * 4096L);
                        // The length counts the compression byte, hence the dataLength - 1 payload
                        // below.
                        int dataLength = raf.readInt();
                        // No payload. Records 0 and skips the normal store below so only one slot
                        // is used.
                        if (dataLength <= 1) {
                            tempBlocks[blockCount++] = 0; continue;
                        }
                        byte compressionType = raf.readByte();
                        byte[] compressedData = new byte[dataLength - 1];
                        raf.readFully(compressedData);
                        CompoundTag chunkTag = readChunkNBT(compressedData, compressionType);
                        if (chunkTag != null) {
                            blockId = computeMajorityBlockId(chunkTag);
                        }
                    } catch (Exception e) {
                        // fallback to 0
                    }
                }
                tempBlocks[blockCount++] = blockId;
            }
        }
        int[] result = new int[blockCount];
        System.arraycopy(tempBlocks, 0, result, 0, blockCount);
        return result;
    }

    private static CompoundTag readChunkNBT(byte[] compressed, byte compressionType) throws IOException {
        InputStream stream;
        // Any other compression type gives null, and the chunk's slot holds 0.
        switch (compressionType) {
            case 1: stream = new GZIPInputStream(new ByteArrayInputStream(compressed)); break;
            case 2: stream = new InflaterInputStream(new ByteArrayInputStream(compressed)); break;
            case 3: stream = new ByteArrayInputStream(compressed); break; // uncompressed
            default: return null;
        }
        try (DataInputStream in = new DataInputStream(stream)) {
            return NbtIo.read(in);
        }
    }

    private static int computeMajorityBlockId(CompoundTag chunkTag) {
        CompoundTag data = chunkTag.contains("Level", Tag.TAG_COMPOUND) ? chunkTag.getCompound("Level") : chunkTag;
        CompoundTag heightmaps = data.getCompound("Heightmaps");
        long[] worldSurface = heightmaps.getLongArray(Heightmap.Types.WORLD_SURFACE.getSerializationKey());
        // Chunks without a WORLD_SURFACE heightmap count as 0.
        if (worldSurface.length == 0) return 0;

        // Bit-size per entry derived from the long-array size (256 entries per heightmap)
        int heightmapBits = worldSurface.length * 64 / 256;

        // "Sections" under "Level" before 1.18, "sections" at the top since
        ListTag sections = data.getList(data == chunkTag ? "sections" : "Sections", Tag.TAG_COMPOUND);
        // A chunk with no sections also yields 0.
        if (sections.isEmpty()) return 0;

        Map<Block, Integer> tally = new HashMap<>();

        // 4x4 samples starting at local coordinates (2, 2)
        for (int sx = 0; sx < 4; sx++) {
            for (int sz = 0; sz < 4; sz++) {
                // bx and bz take the values 2, 6, 10 and 14, one point per 4×4 cell.
                int bx = sx * 4 + 2;
                int bz = sz * 4 + 2;
                // Heightmap order is z-major. Column (6, 10) is entry 166.
                int heightmapIndex = bz * 16 + bx;

                // stored from the chunk's bottom ("yPos" sections, below zero since 1.18), one above the top block
                int surfaceY = getPackedValue(worldSurface, heightmapIndex, heightmapBits) + data.getInt("yPos") * 16 - 1;

                // A stored height of 128 with yPos -4 gives surfaceY 63. The section searched for
                // is the one whose 16-block span contains it.
                CompoundTag targetSection = null;
                for (Tag tag : sections) {
                    CompoundTag section = (CompoundTag) tag;
                    int secY = section.getByte("Y");
                    if (surfaceY >= secY * 16 && surfaceY <= (secY * 16) + 15) {
                        targetSection = section;
                        break;
                    }
                }

                if (targetSection != null) {
                    // Local y always falls in 0–15 because the section's span contains surfaceY.
                    Block block = getBlockFromSection(targetSection, bx, surfaceY - (targetSection.getByte("Y") * 16), bz);
                    if (block != null) {
                        // Air and unreadable samples are not counted, so a chunk may have fewer
                        // than 16 votes.
                        tally.merge(block, 1, Integer::sum);
                    }
                }
            }
        }

        if (tally.isEmpty()) return 0;

        Block winner = null;
        int highestCount = 0;
        int bestId = Integer.MAX_VALUE;

        for (Map.Entry<Block, Integer> entry : tally.entrySet()) {
            int count = entry.getValue();
            Block block = entry.getKey();
            int regId = BuiltInRegistries.BLOCK.getId(block);

            // Ties go to the lowest registry id, so the result does not depend on HashMap
            // iteration order.
            if (count > highestCount || (count == highestCount && regId < bestId)) {
                winner = block;
                highestCount = count;
                bestId = regId;
            }
        }

        return BuiltInRegistries.BLOCK.getId(winner);
    }

    private static Block getBlockFromSection(CompoundTag section, int x, int y, int z) {
        // Only the "block_states" layout is read. Sections without it contribute nothing.
        if (!section.contains("block_states", Tag.TAG_COMPOUND)) return null;
        CompoundTag blockStates = section.getCompound("block_states");
        ListTag palette = blockStates.getList("palette", Tag.TAG_COMPOUND);

        if (palette.isEmpty()) return null;
        int blockStateIndex = 0;

        // Without a data array, every position uses palette entry 0.
        if (blockStates.contains("data", Tag.TAG_LONG_ARRAY)) {
            long[] data = blockStates.getLongArray("data");
            // Never below 4 bits. A palette of 17 needs 5 bits, and a palette of 1 or 2 still uses
            // 4.
            int bitsPerBlock = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            // Stored in YZX order. (x=2, y=3, z=6) is index 866.
            int blockIndex = y * 16 * 16 + z * 16 + x;
            blockStateIndex = getPackedValue(data, blockIndex, bitsPerBlock);
            // Indexes past the palette are treated as no block.
            if (blockStateIndex < 0 || blockStateIndex >= palette.size()) return null;
        }

        CompoundTag paletteEntry = palette.getCompound(blockStateIndex);
        String name = paletteEntry.getString("Name");
        // A malformed name throws. The chunk-level catch turns that into 0.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(name));
        return (block != null && block != Blocks.AIR) ? block : null;
    }

    private static int getPackedValue(long[] data, int index, int bitsPerEntry) {
        // since 1.16 entries don't span longs: each long holds 64 / bitsPerEntry of them
        int perLong = 64 / bitsPerEntry;
        int longIndex = index / perLong;
        int bitInLong = (index % perLong) * bitsPerEntry;
        // Indexes past the array read as 0.
        if (longIndex >= data.length) return 0;

        // The unsigned shift keeps the sign bit from leaking into the masked value.
        long value = data[longIndex] >>> bitInLong;
        return (int) (value & ((1L << bitsPerEntry) - 1L));
    }

    /**
     * Parses a region filename like "r.1.2.mca" and returns the x or z coordinate.
     */
    private static int parseRegionCoord(String filename, int group) {
        // r.<x>.<z>.mca  →  split by '.' gives ["r", "x", "z", "mca"]
        String[] parts = filename.split("\\.");
        // Names with fewer than four dot-separated parts, such as "r.1.mca", are rejected.
        if (parts.length < 4) return Integer.MIN_VALUE;
        try {
            return Integer.parseInt(parts[group]);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
