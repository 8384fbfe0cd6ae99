/*
 * Before a Reset Scroll's resetEverything runs, removes saved_masteries from the tag of each
 * learned Ultimate Vessel instance. It then marks each touched instance and the whole storage
 * dirty.
 */
package jj.ultiamte.com.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;

import jj.ultiamte.com.skill.UltimateVesselSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the mastery snapshot from every Ultimate Vessel instance
 * when the player's progress is reset by a Reset Scroll.
 */
@Mixin(ResetScrollItem.class)
public class ResetScrollItemMixin {

    /**
     * Injecting at HEAD means the loop sees the learned skills as they stand before the reset body
     * changes anything.
     */
    @Inject(method = "resetEverything", at = @At("HEAD"))
    private static void clearSavedMasteriesOnReset(ServerPlayer player, CallbackInfo ci) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        // A player with no skill storage is left alone.
        if (storage == null) return;

        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            if (!(instance.getSkill() instanceof UltimateVesselSkill)) continue;
            CompoundTag tag = instance.getOrCreateTag();
            tag.remove("saved_masteries");
            instance.markDirty();
        }
        storage.markDirty();
    }
}
