// Stand-in (stubs/): plain stand-in of Tensura's GluttonyMistProjectile for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.entity.magic.beam;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Gluttony's predation mist. */
public class GluttonyMistProjectile extends PredatorMistProjectile {

    public GluttonyMistProjectile(EntityType<? extends GluttonyMistProjectile> type, Level level) {
        super(type, level);
    }
}
