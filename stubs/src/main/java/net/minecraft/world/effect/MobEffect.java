// Stand-in (stubs/): plain stand-in of Minecraft's MobEffect for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

/** A kind of status effect; the hooks are called by LivingEntity over the effect's lifetime. */
public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    public MobEffectCategory getCategory() { return category; }

    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }

    /** "effect.namespace.path" from the registry name. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    /** Called once per tick when {@link #shouldApplyEffectTickThisTick}; false removes the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    public void onEffectStarted(LivingEntity entity, int amplifier) { }

    public void onMobRemoved(LivingEntity entity, int amplifier, Entity.RemovalReason reason) { }

    public void addAttributeModifiers(AttributeMap attributeMap, int amplifier) { }

    public void removeAttributeModifiers(AttributeMap attributeMap) { }
}
