// Stand-in (stubs/): plain stand-in of Minecraft's Mob for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/** A plain mob (no AI in the stand-in): the host's {@code spawn} verb makes these. */
public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /**
     * Minecraft's Mob gives NEUTRAL instead.
     */
    @Override
    public SoundSource getSoundSource() { return SoundSource.HOSTILE; }
}
