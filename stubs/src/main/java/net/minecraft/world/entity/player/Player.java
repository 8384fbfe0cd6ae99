// Stand-in (stubs/): plain stand-in of Minecraft's Player for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A player: name, inventory, open menu and abilities. Not removed when it dies. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The menu the player has open, or null. */
    public AbstractContainerMenu containerMenu;

    /** The UUID is the offline-mode one: derived from "OfflinePlayer:" + name. */
    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.name = name;
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    /** Chat line (overlay=false) or action-bar text (overlay=true); both go where system messages go. */
    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    @Override
    protected void tickDeath() { }

    /** A melee hit: damage of the ATTACK_DAMAGE attribute from a player-attack source. */
    public void attack(Entity target) {
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Closes the open menu. */
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }

    @Override
    public void saveHostData(CompoundTag out) {
        super.saveHostData(out);
        out.putString("Name", name);
    }
}
