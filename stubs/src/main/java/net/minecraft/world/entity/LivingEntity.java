// Stand-in (stubs/): plain stand-in of Minecraft's LivingEntity for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** An entity with health, attributes and mob effects. */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    private boolean dead;
    protected int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public AttributeMap getAttributes() { return attributes; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /** Fires LivingIncomingDamageEvent, honours {@link #invulnerableTime}, lowers health, dies at 0. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || dead || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        amount = event.getAmount();
        if (amount <= 0.0F) return false;
        // Unlike Minecraft, no armour, enchantment, resistance or absorption reduction happens
        // here: the amount left after the event comes straight off health, lowered only by the
        // last hit while invulnerableTime is above 10.
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Fires LivingDeathEvent (cancelling it keeps the entity alive), then marks the entity dead. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        health = 0.0F;
    }

    @Override
    public void tick() {
        super.tick();
        tickEffects();
        if (isDeadOrDying()) tickDeath();
    }

    /** Removes the dead entity after 20 ticks. */
    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!isRemoved() && (reason == RemovalReason.KILLED || reason == RemovalReason.DISCARDED)) {
            for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
                inst.getEffect().value().onMobRemoved(this, inst.getAmplifier(), reason);
            }
            activeEffects.clear();
        }
        super.remove(reason);
    }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    /** Adds a new effect (onEffectStarted, attribute modifiers) or upgrades the running one. */
    public boolean addEffect(MobEffectInstance instance) {
        // Unlike NeoForge's LivingEntity, this stub posts no MobEffectEvent.Applicable or
        // MobEffectEvent.Added and checks no effect immunity, so every effect is accepted and
        // listeners of those events never run.
        if (isRemoved()) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            activeEffects.put(effect, instance);
            effect.onEffectStarted(this, instance.getAmplifier());
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
            return true;
        }
        if (old.update(instance)) {
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, old.getAmplifier());
            return true;
        }
        return false;
    }

    /** Fires MobEffectEvent.Remove (cancelling it keeps the effect), then takes the effect off. */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance running = activeEffects.get(effect.value());
        if (running == null || NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, running)).isCanceled()) return false;
        activeEffects.remove(effect.value());
        effect.value().removeAttributeModifiers(attributes);
        return true;
    }

    private void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            MobEffect effect = inst.getEffect().value();
            if (activeEffects.get(effect) != inst) continue;
            if (!inst.tick(this) && activeEffects.get(effect) == inst) {
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
                activeEffects.remove(effect);
                effect.removeAttributeModifiers(attributes);
            }
        }
    }

    /** Adds health and the registered effects (id, duration, amplifier) to the entity's host save. */
    @Override
    public void saveHostData(CompoundTag out) {
        super.saveHostData(out);
        out.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance inst : activeEffects.values()) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value());
            if (id == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.putString("id", id.toString());
            tag.putInt("duration", inst.getDuration());
            tag.putInt("amplifier", inst.getAmplifier());
            effects.add(tag);
        }
        out.put("active_effects", effects);
    }

    /** Restores what saveHostData wrote; effects come back with their attribute modifiers, not re-started. */
    @Override
    public void loadHostData(CompoundTag in) {
        super.loadHostData(in);
        ListTag effects = in.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag tag = effects.getCompound(i);
            MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(tag.getString("id")));
            if (effect == null || activeEffects.containsKey(effect)) continue;
            Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
            activeEffects.put(effect, new MobEffectInstance(holder, tag.getInt("duration"), tag.getInt("amplifier")));
            effect.addAttributeModifiers(attributes, tag.getInt("amplifier"));
        }
        if (in.contains("Health")) setHealth(in.getFloat("Health"));
    }
}
