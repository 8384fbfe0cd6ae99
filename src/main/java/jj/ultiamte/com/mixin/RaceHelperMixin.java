/*
 * Runs the Ultimate Genesis pipeline after Tensura's RaceHelper.awakening returns, for server
 * players whose existence data now marks them as a True Hero or True Demon Lord. The awakening's
 * isHero flag picks TRUE_HERO or DEMON_LORD. The pipeline is skipped, with a log line, when no
 * keyword profiles are loaded.
 */
package jj.ultiamte.com.mixin;

import io.github.manasmods.tensura.race.RaceHelper;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import jj.ultiamte.com.skill.genesis.EventType;
import jj.ultiamte.com.skill.genesis.UltimateGenesisSystem;
import jj.ultiamte.com.skill.registry.SkillKeywordRegistry;
import jj.ultiamte.com.ultimateultimateaddon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks race awakening to also trigger the Ultimate Genesis pipeline.
 * Both a True Hero and a True Demon Lord awakening trigger genesis.
 */
@Mixin(RaceHelper.class)
public class RaceHelperMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("ultimateultimateaddon");

    @Inject(method = "awakening(Lnet/minecraft/world/entity/LivingEntity;Z)V", at = @At("RETURN"))
    private static void afterAwakening(LivingEntity entity, boolean isHero, CallbackInfo ci) {
        // Only server-side players go on; other entities return at once.
        if (!(entity instanceof ServerPlayer player)) return;

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (!existence.isTrueHero() && !existence.isTrueDemonLord()) return;

        // The event type follows isHero alone, not which existence flag passed the check above, so
        // isHero false with a True Hero existence still yields DEMON_LORD.
        EventType eventType = isHero ? EventType.TRUE_HERO : EventType.DEMON_LORD;
        handle(player, eventType);
    }

    private static void handle(ServerPlayer player, EventType eventType) {
        SkillKeywordRegistry registry = ultimateultimateaddon.SKILL_KEYWORD_REGISTRY;

        if (registry.getKnownSkillIds().isEmpty()) {
            LOGGER.info("Genesis: no keyword profiles loaded, skipping pipeline for {}", player.getName().getString());
            return;
        }

        // The returned result is not used here.
        UltimateGenesisSystem.runForAndComplete(player, eventType, registry);
    }
}
