/*
 * Draws a top-down map of each region cached in TravelerChunkData, with one CELL-sized square for
 * every generated chunk, shifted so the player's chunk sits at the screen centre, then a red
 * marker there and the title. A region's bits mark which of its 32 by 32 chunks exist, and its
 * blocks array holds one entry per set bit, in bit order.
 */
package jj.ultiamte.com.client;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class TravelerMapScreen extends Screen {

	/** Side of one chunk's square, in pixels. */
	private static final int CELL = 3;

	private final Level level;

	public TravelerMapScreen(Level level) {
		super(Component.translatable("ultimateultimateaddon.screen.traveler_map"));
		this.level = level;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		Player player = Minecraft.getInstance().player;
		int centerX = player == null ? 0 : player.getBlockX() >> 4;
		int centerZ = player == null ? 0 : player.getBlockZ() >> 4;
		for (Map.Entry<Long, TravelerChunkData.RegionData> entry : TravelerChunkData.getRegions().entrySet()) {
			int regionX = (int) (entry.getKey() >> 32);
			// Casting to int keeps the low 32 bits, which undoes the masking done when the key was
			// packed, so a negative z comes back intact.
			int regionZ = (int) (long) entry.getKey();
			byte[] bits = entry.getValue().chunkBits();
			int[] blocks = entry.getValue().chunkMajorityBlocks();
			int generated = 0;
			for (int i = 0; i < 1024; i++) {
				// Bit i lives in byte i >> 3 at position i & 7, and i maps to local chunk x = i &
				// 31, z = i >> 5; i = 37 is x 5, z 1.
				if ((bits[i >> 3] & (1 << (i & 7))) == 0) continue;
				// Only set bits advance generated, which makes it the index into blocks; if blocks
				// has fewer entries than set bits, the rest are drawn grey.
				int color = generated < blocks.length ? blockColor(blocks[generated]) : 0x808080;
				generated++;
				// For regionX -1, local x 31 and centerX -1, the offset is -32 + 31 + 1 = 0, so
				// the cell starts exactly at the screen centre.
				int x = this.width / 2 + (regionX * 32 + (i & 31) - centerX) * CELL;
				int y = this.height / 2 + (regionZ * 32 + (i >> 5) - centerZ) * CELL;
				if (x + CELL < 0 || y + CELL < 0 || x > this.width || y > this.height) continue;
				graphics.fill(x, y, x + CELL, y + CELL, 0xFF000000 | color);
			}
		}
		graphics.fill(this.width / 2, this.height / 2, this.width / 2 + CELL, this.height / 2 + CELL, 0xFFFF0000);
		graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
	}

	/** Map colour of the block with that registry id (grey when unknown or air). */
	private static int blockColor(int blockId) {
		Block block = BuiltInRegistries.BLOCK.byId(blockId);
		return block == null || block.getMapColor() == 0 ? 0x808080 : block.getMapColor();
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
