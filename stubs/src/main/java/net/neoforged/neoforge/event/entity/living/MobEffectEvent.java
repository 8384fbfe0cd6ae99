// Stand-in (stubs/): plain stand-in of NeoForge's MobEffectEvent for the ultimateultimateaddon host; not the real class.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;
import org.jetbrains.annotations.Nullable;

/** Base of the events about one mob effect of a living entity. */
public abstract class MobEffectEvent extends LivingEvent {
    private final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity entity, MobEffectInstance effectInstance) {
        super(entity);
        this.effectInstance = effectInstance;
    }

    @Nullable
    public MobEffectInstance getEffectInstance() {
        return effectInstance;
    }

    /** Fired when an effect is removed from the entity before its time is up; cancelling it keeps the effect. */
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        /**
         * Only an instance is taken; NeoForge's Remove also carries the effect itself (getEffect).
         */
        public Remove(LivingEntity entity, @Nullable MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }
    }

    /** Fired when an effect's time runs out, before it is taken off the entity. */
    public static class Expired extends MobEffectEvent {
        public Expired(LivingEntity entity, MobEffectInstance effectInstance) {
            super(entity, effectInstance);
        }
    }
}
