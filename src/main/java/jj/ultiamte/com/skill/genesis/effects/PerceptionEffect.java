/*
 * Turns a perception tier into fixed sensing values chosen once in the constructor. While the
 * toggle is on, it adds the sensing level and range as presence-sense attribute modifiers on the
 * wielder, and toggling off removes them again. At tier 20 and above, toggling on also sets a
 * persistent-data flag on the wielder. The static projectile handler reads that flag together with
 * a separate warp-shot flag, and when both are set it moves a projectile once behind the nearest
 * non-allied living entity and re-aims it there. Target selection filters out the shooter,
 * creatures it owns, same-team players, entities it temporarily owns, and anything that owns the
 * shooter.
 */
package jj.ultiamte.com.skill.genesis.effects;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import jj.ultiamte.com.skill.genesis.ToggleEffect;
import jj.ultiamte.com.skill.registry.SkillKeyword;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Perception toggle. The tier (1, 3, 5, 8, 10, 15 or 20) fixes the presence-sense range and
 * level plus the sensing flags; tier 20 additionally enables projectile warping.
 */
public class PerceptionEffect implements ToggleEffect {

    /**
     * Kept exactly as passed in: getThresholdValue reports it, and onToggleOn compares it against
     * 20 to decide whether to set the warp flag.
     */
    private final int tier;
    private final SkillKeyword keyword;
    private final String abilityId;

    /**
     * Added as a flat bonus to the presence-sense radius attribute on toggle-on; it runs from 30
     * at tier 1 up to 70 from tier 8 upward.
     */
    private final int range;
    /**
     * Added as a flat bonus to the presence-sense attribute on toggle-on; it is 1 at tier 1, 2 at
     * tiers 3 and 5, and 6 from tier 8 upward.
     */
    private final int sensingLevel;
    /**
     * Rises from 0 at tier 1 through 1, 3, 5 and 8 to Integer.MAX_VALUE at tiers 15 and 20, and is
     * only exposed through its getter, never applied as an attribute here.
     */
    private final int invisibilityPenetration;
    /**
     * The flags are fixed per tier and only exposed through getters: heat, sound and magic sensing
     * switch on together from tier 3, spatial warp from tier 5, and all-sensing from tier 10.
     */
    private final boolean heatSensing;
    private final boolean soundSensing;
    private final boolean magicSensing;
    private final boolean spatialWarp;
    private final boolean allSensing;

    /**
     * Built lazily on first use and then reused, so onToggleOn and onToggleOff look up the same
     * modifier id; removal in onToggleOff only finds a modifier added under this exact id.
     */
    private ResourceLocation senseModifierId;
    private ResourceLocation radiusModifierId;

    /**
     * All final fields are assigned in every switch branch, so an unlisted tier such as 2 or 4
     * fails fast with IllegalArgumentException instead of yielding a half-built effect.
     */
    public PerceptionEffect(int tier, SkillKeyword keyword, String abilityId) {
        this.tier = tier;
        this.keyword = keyword;
        this.abilityId = abilityId;

        // Example: tier 8 gives range 70, sensing level 6, invisibility penetration 5, and every
        // flag except all-sensing.
        switch (tier) {
            case 1 -> {
                this.range = 30;
                this.sensingLevel = 1;
                this.invisibilityPenetration = 0;
                this.heatSensing = false;
                this.soundSensing = false;
                this.magicSensing = false;
                this.spatialWarp = false;
                this.allSensing = false;
            }
            case 3 -> {
                this.range = 50;
                this.sensingLevel = 2;
                this.invisibilityPenetration = 1;
                this.heatSensing = true;
                this.soundSensing = true;
                this.magicSensing = true;
                this.spatialWarp = false;
                this.allSensing = false;
            }
            case 5 -> {
                this.range = 50;
                this.sensingLevel = 2;
                this.invisibilityPenetration = 3;
                this.heatSensing = true;
                this.soundSensing = true;
                this.magicSensing = true;
                this.spatialWarp = true;
                this.allSensing = false;
            }
            case 8 -> {
                this.range = 70;
                this.sensingLevel = 6;
                this.invisibilityPenetration = 5;
                this.heatSensing = true;
                this.soundSensing = true;
                this.magicSensing = true;
                this.spatialWarp = true;
                this.allSensing = false;
            }
            case 10 -> {
                this.range = 70;
                this.sensingLevel = 6;
                this.invisibilityPenetration = 8;
                this.heatSensing = true;
                this.soundSensing = true;
                this.magicSensing = true;
                this.spatialWarp = true;
                this.allSensing = true;
            }
            case 15 -> {
                this.range = 70;
                this.sensingLevel = 6;
                this.invisibilityPenetration = Integer.MAX_VALUE;
                this.heatSensing = true;
                this.soundSensing = true;
                this.magicSensing = true;
                this.spatialWarp = true;
                this.allSensing = true;
            }
            // Holds the same values as tier 15; what sets tier 20 apart is the tier >= 20 check in
            // onToggleOn, which enables projectile warping.
            case 20 -> {
                this.range = 70;
                this.sensingLevel = 6;
                this.invisibilityPenetration = Integer.MAX_VALUE;
                this.heatSensing = true;
                this.soundSensing = true;
                this.magicSensing = true;
                this.spatialWarp = true;
                this.allSensing = true;
            }
            default -> throw new IllegalArgumentException("Unknown perception tier: " + tier);
        }
    }

    public int getTier() { return tier; }
    public int getRange() { return range; }
    public int getSensingLevel() { return sensingLevel; }
    public int getInvisibilityPenetration() { return invisibilityPenetration; }
    public boolean hasHeatSensing() { return heatSensing; }
    public boolean hasSoundSensing() { return soundSensing; }
    public boolean hasMagicSensing() { return magicSensing; }
    public boolean hasSpatialWarp() { return spatialWarp; }
    public boolean hasAllSensing() { return allSensing; }

    /**
     * Both ids share the ultimate_addon namespace but use different paths, and each serves as the
     * key used to find, replace or remove this effect's modifier on its attribute.
     */
    private ResourceLocation senseModifierId() {
        if (senseModifierId == null) senseModifierId = ResourceLocation.fromNamespaceAndPath("ultimate_addon", "perception_sense");
        return senseModifierId;
    }
    private ResourceLocation radiusModifierId() {
        if (radiusModifierId == null) radiusModifierId = ResourceLocation.fromNamespaceAndPath("ultimate_addon", "perception_range");
        return radiusModifierId;
    }

    /**
     * Does nothing; within this class the effect acts through the toggle hooks and the static
     * projectile handler.
     */
    @Override
    public void applyTo(LivingEntity wielder, LivingEntity target) {
    }

    @Override
    public void applyPassive(LivingEntity wielder) {
    }

    @Override
    public SkillKeyword getSourceKeyword() { return keyword; }

    /**
     * The tier doubles as the threshold value reported to callers, so tier 20 reports 20.
     */
    @Override
    public int getThresholdValue() { return tier; }

    @Override
    public String getAbilityId() { return abilityId; }

    /**
     * Moves a projectile behind the nearest non-allied living entity and aims it at that entity,
     * if the shooter has tier 20 active and Warp Shot enabled. Each projectile is warped once.
     */
    public static void handleProjectileTeleport(Projectile projectile, LivingEntity shooter) {
        // Runs server-side only, and every guard returns without changes. The persistent-data
        // check makes the handler run once per projectile, so a projectile warped earlier is left
        // alone on any later call.
        if (projectile == null || shooter == null || projectile.level().isClientSide()) return;
        if (!hasPerceptionTier20Active(shooter)) return;
        if (!hasWarpShotEnabled(shooter)) return;
        if (projectile.getPersistentData().getBoolean("ultimate_perception_teleported")) return;

        // The 100-block search is centred on the projectile, not the shooter, so the chosen target
        // is the valid entity closest to where the projectile is now; with none in range the
        // projectile keeps its course.
        LivingEntity target = findNearestNonAlly(shooter, projectile.position(), 100.0);
        if (target == null) return;

        // Example: a target looking straight along +X with eye height 1.6 gives a spawn point 1.28
        // above its feet and 2 blocks toward -X, behind it.
        Vec3 targetLook = target.getLookAngle();
        Vec3 behindPos = target.position()
                .add(0, target.getEyeHeight() * 0.8, 0)
                .subtract(targetLook.scale(2.0));

        projectile.setPos(behindPos);
        // The aim point sits at half eye height, below the spawn point, so the new direction tilts
        // slightly downward. Speed is kept by scaling the unit direction by the old velocity's
        // length, so a motionless projectile stays motionless.
        Vec3 toTarget = target.position()
                .add(0, target.getEyeHeight() * 0.5, 0)
                .subtract(behindPos);
        Vec3 newVelocity = toTarget.normalize().scale(projectile.getDeltaMovement().length());
        projectile.setDeltaMovement(newVelocity);
        // Set after the move so that any later call for this projectile stops at the flag check
        // above.
        projectile.getPersistentData().putBoolean("ultimate_perception_teleported", true);
    }

    /**
     * Written by onToggleOn at tier 20 and cleared by onToggleOff at any tier; an absent key reads
     * as false.
     */
    private static boolean hasPerceptionTier20Active(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("ultimate_perception_tier20_active");
    }

    /**
     * Nothing in this class writes this key, and an absent key reads as false, so warping stays
     * off until it is set elsewhere.
     */
    private static boolean hasWarpShotEnabled(LivingEntity entity) {
        return entity.getPersistentData().getBoolean("warp_shot_enabled");
    }

    /**
     * The validity filter runs inside the world query, and the result is then reduced to the
     * smallest squared distance to pos. Returns null when nothing qualifies.
     */
    private static LivingEntity findNearestNonAlly(LivingEntity shooter, Vec3 pos, double range) {
        AABB searchBox = new AABB(pos.x - range, pos.y - range, pos.z - range,
                pos.x + range, pos.y + range, pos.z + range);
        List<LivingEntity> entities = shooter.level().getEntitiesOfClass(
                LivingEntity.class, searchBox,
                entity -> isValidTarget(shooter, entity));
        if (entities.isEmpty()) return null;
        return entities.stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(pos)))
                .orElse(null);
    }

    /**
     * Rejects dead or dying entities, the shooter itself, anything the shooter owns directly or as
     * temporary Existence owner, players on the shooter's team, and anything that owns the
     * shooter; everything else counts as a target.
     */
    private static boolean isValidTarget(LivingEntity shooter, LivingEntity target) {
        if (target == null || target.isDeadOrDying()) return false;
        if (target == shooter) return false;
        // Exclude shooter's tamed pets / summons
        UUID shooterId = shooter.getUUID();
        // Both ownership tests compare against the shooter's UUID; a null owner means unowned, and
        // the entity stays a valid target.
        if (target instanceof TamableAnimal tamable) {
            UUID owner = tamable.getOwnerUUID();
            if (owner != null && owner.equals(shooterId)) return false;
        }
        if (target instanceof OwnableEntity ownable) {
            UUID owner = ownable.getOwnerUUID();
            if (owner != null && owner.equals(shooterId)) return false;
        }
        // Player vs Player in same team
        if (shooter instanceof Player && target instanceof Player) {
            PlayerTeam shooterTeam = shooter.getTeam();
            PlayerTeam targetTeam = target.getTeam();
            if (shooterTeam != null && shooterTeam == targetTeam) return false;
        }
        // Existence-owner check
        IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
        if (targetExistence != null) {
            UUID tempOwner = targetExistence.getTemporaryOwner();
            if (tempOwner != null && tempOwner.equals(shooterId)) return false;
        }
        // Shooter owned by the target
        if (shooter instanceof TamableAnimal shooterTamable) {
            UUID owner = shooterTamable.getOwnerUUID();
            if (owner != null && owner.equals(target.getUUID())) return false;
        }
        IExistence shooterExistence = TensuraStorages.getExistenceFrom(shooter);
        if (shooterExistence != null) {
            UUID tempOwner = shooterExistence.getTemporaryOwner();
            if (tempOwner != null && tempOwner.equals(target.getUUID())) return false;
        }
        return true;
    }

    @Override
    public void onToggleOn(LivingEntity wielder) {
        if (wielder == null) return;

        // Only tier 20 and above sets the flag, but onToggleOff clears it for every tier.
        if (tier >= 20) {
            wielder.getPersistentData().putBoolean("ultimate_perception_tier20_active", true);
        }

        ResourceLocation senseModId = senseModifierId();
        ResourceLocation radiusModId = radiusModifierId();

        AttributeInstance senseAttr = wielder.getAttribute(TensuraAttributes.PRESENCE_SENSE);
        if (senseAttr != null) {
            // Any modifier already stored under this id is removed before the new one is added, so
            // a second toggle-on replaces the bonus instead of clashing with the id already
            // present.
            AttributeModifier existing = senseAttr.getModifier(senseModId);
            if (existing != null) senseAttr.removeModifier(existing);
            senseAttr.addPermanentModifier(new AttributeModifier(
                    senseModId, sensingLevel, AttributeModifier.Operation.ADD_VALUE));
        }

        // Same replace-then-add for the radius; for example a tier 3 wielder gets +50 radius and
        // +2 sense on top of the base values.
        AttributeInstance radiusAttr = wielder.getAttribute(TensuraAttributes.PRESENCE_SENSE_RADIUS);
        if (radiusAttr != null) {
            AttributeModifier existing = radiusAttr.getModifier(radiusModId);
            if (existing != null) radiusAttr.removeModifier(existing);
            radiusAttr.addPermanentModifier(new AttributeModifier(
                    radiusModId, range, AttributeModifier.Operation.ADD_VALUE));
        }

        if (wielder instanceof Player player) {
            // Players also have their presence-sense mode set to 1 in the library's player data.
            TensuraStorages.getPlayerDataFrom(player).setPresenceSenseMode(1);
        }
    }

    @Override
    public void onToggleOff(LivingEntity wielder) {
        if (wielder == null) return;

        // Cleared without checking the tier, so any toggle-off also ends warping for this wielder.
        wielder.getPersistentData().putBoolean("ultimate_perception_tier20_active", false);

        ResourceLocation senseModId = senseModifierId();
        ResourceLocation radiusModId = radiusModifierId();

        // Only removes the modifiers; entities lacking either attribute are skipped, as in
        // onToggleOn.
        AttributeInstance senseAttr = wielder.getAttribute(TensuraAttributes.PRESENCE_SENSE);
        if (senseAttr != null) {
            AttributeModifier existing = senseAttr.getModifier(senseModId);
            if (existing != null) senseAttr.removeModifier(existing);
        }

        AttributeInstance radiusAttr = wielder.getAttribute(TensuraAttributes.PRESENCE_SENSE_RADIUS);
        if (radiusAttr != null) {
            AttributeModifier existing = radiusAttr.getModifier(radiusModId);
            if (existing != null) radiusAttr.removeModifier(existing);
        }
    }
}
