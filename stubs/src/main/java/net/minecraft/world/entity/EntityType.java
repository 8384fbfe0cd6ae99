// Stand-in (stubs/): plain stand-in of Minecraft's EntityType for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: its name, size and how to make one. */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>("Player", null, 0.6F, 1.8F);
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("Zombie", Mob::new, 0.6F, 1.95F);

    private final String description;
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(String description, EntityFactory<T> factory, float width, float height) {
        this.description = description;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in the level (not yet added to it), or null if it has no factory. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public String getDescription() { return description; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
