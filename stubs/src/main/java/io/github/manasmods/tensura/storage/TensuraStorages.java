// Stand-in (stubs/): plain stand-in of Tensura's TensuraStorages for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.storage;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.effect.IEffect;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Per-entity Tensura data, created on first use (weakly keyed by the entity). */
public final class TensuraStorages {
    /**
     * Kept only in memory, so data is lost on unload or restart; Tensura saves its storages with
     * the entity.
     */
    private static final Map<LivingEntity, Existence> EXISTENCE = new WeakHashMap<>();
    private static final Map<LivingEntity, Effect> EFFECT = new WeakHashMap<>();
    private static final Map<Player, PlayerData> PLAYER = new WeakHashMap<>();

    private TensuraStorages() {
    }

    /** Existence; new ones start with 1000 magicule and 1000 aura (full) and full spiritual health. */
    public static IExistence getExistenceFrom(LivingEntity entity) {
        return EXISTENCE.computeIfAbsent(entity, e -> {
            Existence ex = new Existence();
            ex.spiritualHealth = e.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH);
            return ex;
        });
    }

    public static IEffect getEffectFrom(LivingEntity entity) {
        return EFFECT.computeIfAbsent(entity, e -> new Effect());
    }

    public static PlayerData getPlayerDataFrom(Player player) {
        return PLAYER.computeIfAbsent(player, p -> new PlayerData());
    }

    /** Player-only data: presence sense mode (0 = off). */
    public static final class PlayerData {
        private int presenceSenseMode;

        public int getPresenceSenseMode() {
            return presenceSenseMode;
        }

        public void setPresenceSenseMode(int mode) {
            presenceSenseMode = mode;
        }
    }

    private static final class Effect implements IEffect {
        private float severance;

        public float getSeveranceAmount() {
            return severance;
        }

        public void setSeveranceAmount(float amount) {
            severance = amount;
        }

        public void markDirty() {
        }
    }

    private static final class Existence implements IExistence {
        private double magicule = 1000, aura = 1000, maxMagicule = 1000, maxAura = 1000, spiritualHealth;
        private boolean spiritualForm, trueHero, trueDemonLord;
        private UUID temporaryOwner;

        public double getMagicule() { return magicule; }
        public void setMagicule(double v) { magicule = Math.max(0, v); }
        public double getAura() { return aura; }
        public void setAura(double v) { aura = Math.max(0, v); }
        public double getMaxMagicule() { return maxMagicule; }
        public void setMaxMagicule(double v) { maxMagicule = Math.max(0, v); }
        public double getMaxAura() { return maxAura; }
        public void setMaxAura(double v) { maxAura = Math.max(0, v); }
        public double getEP() { return magicule + aura; }

        public void setEP(double ep) {
            double old = getEP(), share = old > 0 ? magicule / old : 0.5;
            ep = Math.max(0, ep);
            magicule = ep * share;
            aura = ep - magicule;
        }

        public double getSpiritualHealth() { return spiritualHealth; }
        public void setSpiritualHealth(double v) { spiritualHealth = v; }
        public boolean isSpiritualForm() { return spiritualForm; }
        public void setSpiritualForm(boolean v) { spiritualForm = v; }
        public boolean isTrueHero() { return trueHero; }
        public void setTrueHero(boolean v) { trueHero = v; }
        public boolean isTrueDemonLord() { return trueDemonLord; }
        public void setTrueDemonLord(boolean v) { trueDemonLord = v; }
        public UUID getTemporaryOwner() { return temporaryOwner; }
        public void setTemporaryOwner(UUID v) { temporaryOwner = v; }
        /**
         * Does nothing here, so changes reach no client; in Tensura markDirty flags the storage to
         * be synced.
         */
        public void markDirty() { }
    }
}
