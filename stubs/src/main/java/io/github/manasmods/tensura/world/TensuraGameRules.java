// Stand-in (stubs/): plain stand-in of Tensura's TensuraGameRules for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Tensura's game rules (both on by default). */
public final class TensuraGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> EP_STEAL =
            GameRules.register("epSteal", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));
    public static final GameRules.Key<GameRules.BooleanValue> SKILL_STEAL =
            GameRules.register("skillSteal", GameRules.Category.PLAYER, GameRules.BooleanValue.create(true));

    private TensuraGameRules() {
    }

    /** Whether plundered skills are taken from their owner (else only copied). */
    public static boolean canStealSkill(Level level) {
        return level.getGameRules().getBoolean(SKILL_STEAL);
    }
}
