// Stand-in (stubs/): plain stand-in of Minecraft's Level for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A world: its entities, game time, game rules and (silent, recorded) sounds. */
public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    protected final List<Entity> entities = new ArrayList<>();
    /** Sounds played, one line each ("sound @ x y z"), for tests and the console. */
    public final List<String> playedSounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public abstract long getGameTime();

    public abstract GameRules getGameRules();

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    /** The live entity list of this level. */
    public List<Entity> getAllEntities() {
        return entities;
    }

    /** Adds the entity unless a listener cancels its {@link EntityJoinLevelEvent}. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    /** Entities other than {@code except} whose box meets {@code box}. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /**
     * Records only a text line with the coordinates cast to int (2.9 becomes 2, -0.5 becomes 0)
     * and ignores except, source, volume and pitch. Minecraft instead sends the sound to nearby
     * players other than except.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound.getLocation() + " @ " + (int) x + " " + (int) y + " " + (int) z);
    }
}
