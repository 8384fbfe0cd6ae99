/*
 * Grants the Creator boon: when a server player activates it, a skill-creation menu opens, or a
 * removal menu once the player's created skills are at capacity. The boon also adds one to the
 * CREATOR_ULTIMATE keyword count in any profile it is given. getCreatableSkills filters the
 * configured unique skills against what the player already owns, and the two menu classes call it
 * again when they reopen the creation menu. A menu opens only if the player has learned an
 * UltimateVesselSkill, and that skill becomes the menu's ability.
 */
package jj.ultiamte.com.skill.genesis.effects;

import dev.architectury.registry.menu.MenuRegistry;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.config.ability.skill.UniqueSkillConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jj.ultiamte.com.skill.UltimateVesselSkill;
import jj.ultiamte.com.skill.genesis.Boon;
import jj.ultiamte.com.skill.genesis.EmissionType;
import jj.ultiamte.com.skill.genesis.EvaluationResult;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;

public class CreatorBoon implements Boon {
    private final String originName;

    public CreatorBoon(String originName) {
        this.originName = originName;
    }

    @Override
    public void onActivate(LivingEntity wielder, LivingEntity target) {
        // Only a ServerPlayer can have a menu opened for it; other wielders are ignored, and so is
        // the target.
        if (wielder instanceof ServerPlayer player) {
            openCreatorMenu(player);
        }
    }

    @Override
    public void onPerceptionTick(LivingEntity wielder, EvaluationResult evaluation) {}

    @Override
    public void modifyKeywordProfile(Map<SkillKeyword, Integer> workingCopy) {
        // merge puts 1 when the keyword is absent and adds 1 otherwise, so two such boons applied
        // to one profile give a count of 2.
        workingCopy.merge(SkillKeyword.CREATOR_ULTIMATE, 1, Integer::sum);
    }

    @Override
    public EmissionType getEmissionType() { return EmissionType.SELF; }

    @Override
    public boolean isActive() { return true; }

    @Override
    public String getOriginName() { return originName; }

    @Override
    public String getDisplayName() { return "Creator"; }

    @Override
    public String getDescription() {
        return "It allows the user to freely manipulate their Soul Energy and change its form into whatever is required for the situation, limited only by the amount of desire.";
    }

    /**
     * Returns the configured unique skills the player can currently create.
     * Excludes unknown skills, skills the player fully has, and skills already in the player's storage.
     */
    static List<ResourceLocation> getCreatableSkills(ServerPlayer player) {
        UniqueSkillConfig.Creator config = ConfigRegistry.getConfig(UniqueSkillConfig.class).Creator;
        List<String> configSkills = config.uniqueSkills;
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        List<ResourceLocation> result = new ArrayList<>();

        // Config order is kept. A skill listed twice passes every check twice and so appears
        // twice. Ids with no registered skill are dropped.
        for (String skillStr : configSkills) {
            ResourceLocation rl = ResourceLocation.parse(skillStr);
            ManasSkill skill = SkillAPI.getSkillRegistry().get(rl);
            if (skill == null) continue;
            if (SkillUtils.hasSkillFully(player, skill)) continue;
            if (storage.getSkill(rl).isPresent()) continue;
            result.add(rl);
        }
        return result;
    }

    private static void openCreatorMenu(ServerPlayer player) {
        // Without a learned vessel skill nothing opens, because the vessel skill is what both
        // menus carry as their ability.
        ManasSkill vesselSkill = findVesselSkill(player);
        if (vesselSkill == null) return;

        if (CreatedUniqueManager.isAtCapacity(player)) {
            Set<ResourceLocation> active = CreatedUniqueManager.getActiveCreated(player);
            // The set is copied into one list so that the server-side menu and the buffer sent
            // with it share the same ordering.
            List<ResourceLocation> createdList = new ArrayList<>(active);

            MenuRegistry.openExtendedMenu(
                player,
                new SimpleMenuProvider(
                    (wId, inv, p) -> new CreatorRemovalMenu(wId, vesselSkill, 0, createdList),
                    Component.literal("Remove Created Unique")
                ),
                buf -> {
                    // The registry id comes first, then the mode, then the list. Every place in
                    // these files that opens a Creator menu writes these three fields in this
                    // order. Mode 0 is fixed here, and the menus pass it on when they reopen each
                    // other.
                    buf.writeResourceLocation(vesselSkill.getRegistryName());
                    buf.writeInt(0);
                    buf.writeCollection(createdList, (b, rl) -> b.writeResourceLocation(rl));
                }
            );
            // Because of this return, a player at capacity never gets the creation menu from this
            // path.
            return;
        }

        List<ResourceLocation> skillList = getCreatableSkills(player);

        MenuRegistry.openExtendedMenu(
            player,
            new SimpleMenuProvider(
                (windowId, inv, p) -> new CreatorCreationMenu(windowId, vesselSkill, 0, skillList),
                Component.literal("Create Unique Skills")
            ),
            buf -> {
                buf.writeResourceLocation(vesselSkill.getRegistryName());
                buf.writeInt(0);
                buf.writeCollection(skillList, (b, rl) -> b.writeResourceLocation(rl));
            }
        );
    }

    private static ManasSkill findVesselSkill(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) return null;
        // The first learned UltimateVesselSkill found is returned. A null storage, or no such
        // skill learned, gives null.
        for (ManasSkillInstance inst : storage.getLearnedSkills()) {
            if (inst.getSkill() instanceof UltimateVesselSkill) {
                return inst.getSkill();
            }
        }
        return null;
    }
}
