package jj.ultiamte.com;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.client.screen.SkillCreationScreen;

import jj.ultiamte.com.skill.UltimateVesselSkill;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = "ultimateultimateaddon", dist = Dist.CLIENT)
public class ultimateultimateaddonClient {
    /**
     * Runs only on the client distribution. It registers this object for mod-bus events such as
     * client setup.
     */
    public ultimateultimateaddonClient(ModContainer container) {
        container.getEventBus().register(this);
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        // Do not forget to add translations for your config options to the en_us.json file.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Wire up the client-side skill instance finder
        UltimateVesselSkill.setClientInstanceFinder(skillId -> {
            // Looks up the local player's instance of a skill. It returns null when there is no
            // player, no storage, no such skill, or when any exception is thrown.
            try {
                LocalPlayer player = Minecraft.getInstance().player;
                if (player == null) return null;
                SkillStorage storage = SkillAPI.getSkillsFrom(player);
                if (storage == null) return null;
                return storage.getSkill(skillId).orElse(null);
            } catch (Exception e) {
                return null;
            }
        });
    }

    @SubscribeEvent
    void onClientSetup(FMLClientSetupEvent event) {
        // Some client setup code
        ultimateultimateaddon.LOGGER.info("HELLO FROM CLIENT SETUP");
        // This logs the signed-in user's name.
        ultimateultimateaddon.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
        // All four menu types open the same SkillCreationScreen. The screen mixin tells the
        // removal menu apart by its menu class.
        MenuRegistry.registerScreenFactory(ultimateultimateaddon.CREATOR_CREATION_MENU.get(), SkillCreationScreen::new);
        MenuRegistry.registerScreenFactory(ultimateultimateaddon.CREATOR_REMOVAL_MENU.get(), SkillCreationScreen::new);
        MenuRegistry.registerScreenFactory(ultimateultimateaddon.FULL_CREATIONS_MENU.get(), SkillCreationScreen::new);
        MenuRegistry.registerScreenFactory(ultimateultimateaddon.ULTIMATE_CREATION_MENU.get(), SkillCreationScreen::new);
    }
}
