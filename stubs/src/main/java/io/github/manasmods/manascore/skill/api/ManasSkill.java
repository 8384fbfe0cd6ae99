// Stand-in (stubs/): plain stand-in of ManasCore's ManasSkill for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** A skill type, registered in {@link SkillAPI#getSkillRegistry()}. Hooks get the instance first; defaults do nothing. */
public class ManasSkill {

    public ManasSkill() {
    }

    /** New instance of this skill (subclasses return their own instance class). */
    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    /** The id this skill is registered under, or null while unregistered. */
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    /** Translated name, key {@code <namespace>.skill.<path>}. */
    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? Component.literal("?") : Component.translatable(id.getNamespace() + ".skill." + id.getPath());
    }

    public int getMaxMastery() {
        return 100;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, float amount) {
    }
}
