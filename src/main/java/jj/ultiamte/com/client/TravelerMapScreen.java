package jj.ultiamte.com.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class TravelerMapScreen extends Screen {

	private final Level level;

	public TravelerMapScreen(Level level) {
		super(Component.translatable("ultimateultimateaddon.screen.traveler_map"));
		this.level = level;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
