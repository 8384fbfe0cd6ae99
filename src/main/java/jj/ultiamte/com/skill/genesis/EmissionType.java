package jj.ultiamte.com.skill.genesis;

/**
 * Enumerates how a {@link Boon} manifests magical energy in-world.
 *
 * <p>The default value is {@link #NONE}, meaning the boon does not
 * emit particles, projectiles, or auras — it only modifies gameplay
 * mechanics through {@link Boon#modifyKeywordProfile} and
 * per-hit callbacks.</p>
 */
public enum EmissionType {
    /** No manifested magical energy — boon only modifies mechanics. Default. */
    NONE,

    /** Single projectile, trail, or beam fired at a target. */
    PROJECTILE,

    /** Radiating aura, rings, or AOE pressure around the wielder. */
    AURA,

    /** Self-attached emission orbiting, embedded, or permeating the wielder. */
    SELF
}
