// Stand-in (stubs/): plain stand-in of Minecraft's MobEffectInstance for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/** One running effect on an entity: effect, ticks left (-1 = infinite), amplifier. */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    /** ambient / visible / showIcon only affect particles and the HUD, which the stand-in has not. */
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible,
                             boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    /** Takes over a stronger (or equally strong and longer) instance; true if anything changed. */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            return true;
        }
        if (other.amplifier == amplifier && !isInfiniteDuration()
                && (other.isInfiniteDuration() || other.duration > duration)) {
            duration = other.duration;
            return true;
        }
        return false;
    }

    /** One tick: applies the effect when due, counts down; false once the time is up. */
    public boolean tick(LivingEntity entity) {
        if (!isInfiniteDuration() && duration <= 0) return false;
        int clock = isInfiniteDuration() ? entity.tickCount : duration;
        MobEffect value = effect.value();
        if (value.shouldApplyEffectTickThisTick(clock, amplifier) && !value.applyEffectTick(entity, amplifier)) {
            entity.removeEffect(effect);
        }
        if (!isInfiniteDuration()) duration--;
        return isInfiniteDuration() || duration > 0;
    }

    @Override
    public String toString() {
        return effect.value().getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
