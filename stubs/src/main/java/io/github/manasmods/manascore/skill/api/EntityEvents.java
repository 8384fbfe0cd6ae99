// Stand-in (stubs/): plain stand-in of ManasCore's EntityEvents for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.skill.api;

public final class EntityEvents {

    private EntityEvents() {
    }

    /** What a projectile hit does: DEFAULT = the projectile's normal hit. */
    public enum ProjectileHitResult {
        DEFAULT
    }
}
