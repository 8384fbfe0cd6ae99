// Stand-in (stubs/): plain stand-in of Tensura's RaceHelper for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.race;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class RaceHelper {

    private RaceHelper() {
    }

    /** Awakens the entity as True Hero or True Demon Lord: sets the flag, doubles max magicule and aura, refills them. */
    public static void awakening(LivingEntity entity, boolean isHero) {
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        if (isHero) ex.setTrueHero(true); else ex.setTrueDemonLord(true);
        ex.setMaxMagicule(ex.getMaxMagicule() * 2);
        ex.setMaxAura(ex.getMaxAura() * 2);
        ex.setMagicule(ex.getMaxMagicule());
        ex.setAura(ex.getMaxAura());
        ex.markDirty();
        if (entity instanceof Player player) {
            player.sendSystemMessage(Component.translatable(isHero ? "tensura.race.awakening.hero" : "tensura.race.awakening.demon_lord"));
        }
    }
}
