// Stand-in (stubs/): plain stand-in of Minecraft's Entity for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Something in a level: id, UUID, position, rotation, motion, bounding box and persistent data. */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean noGravity;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    protected final RandomSource random = RandomSource.create();
    public int tickCount;
    /** Ticks left during which new damage is reduced (see LivingEntity.hurt). */
    public int invulnerableTime;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public DamageSources damageSources() { return level.damageSources(); }

    /** The custom name if one is set, else the type's name. */
    public Component getName() { return customName != null ? customName : Component.literal(type.getDescription()); }

    public void setCustomName(Component name) { this.customName = name; }

    public void sendSystemMessage(Component message) { }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Moves the entity (relatives are offsets), changing level if needed; false if the join is cancelled. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relatives,
                              float yRot, float xRot) {
        setPos(relatives.contains(RelativeMovement.X) ? this.x + x : x,
                relatives.contains(RelativeMovement.Y) ? this.y + y : y,
                relatives.contains(RelativeMovement.Z) ? this.z + z : z);
        setYRot(relatives.contains(RelativeMovement.Y_ROT) ? this.yRot + yRot : yRot);
        setXRot(relatives.contains(RelativeMovement.X_ROT) ? this.xRot + xRot : xRot);
        if (target == level) return true;
        Level old = level;
        level = target;
        if (!target.addFreshEntity(this)) {
            level = old;
            return false;
        }
        if (old != null) old.getAllEntities().remove(this);
        return true;
    }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** Unit vector the entity looks along, from its yaw and pitch as Minecraft computes it. */
    public Vec3 getLookAngle() {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw), sinYaw = Math.sin(yaw), cosPitch = Math.cos(pitch), sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** Turns the entity so that its eyes look at the point. */
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition();
        double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Unlike Minecraft, which wraps both angles into -180..180, this leaves them unwrapped, so
        // yRot can reach -270 (atan2 gives -180, minus 90).
        setXRot((float) -(Math.atan2(dy, horizontal) * 180.0 / Math.PI));
        setYRot((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
    }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(Vec3 pos) {
        double dx = x - pos.x, dy = y - pos.y, dz = z - pos.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public RandomSource getRandom() { return random; }

    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    /** No scoreboard teams in the stand-in: always null. */
    public PlayerTeam getTeam() { return null; }

    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team == other.getTeam();
    }

    /** NeoForge's per-entity data that the host saves with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Does nothing at all. Minecraft's base hurt also returns false, but it first marks the entity
     * hurt unless the entity is invulnerable to the source.
     */
    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /** Host tick driver: EntityTickEvent.Pre, {@link #tick()}, EntityTickEvent.Post. */
    public void hostTick() {
        if (isRemoved()) return;
        // Nothing here checks whether the Pre event was cancelled, whereas NeoForge skips the
        // entity's tick when EntityTickEvent.Pre is cancelled.
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(this));
        tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(this));
    }

    public void tick() {
        // Unlike Minecraft, whose level raises tickCount before calling tick, this counts only
        // inside tick, so an override that skips super.tick() freezes tickCount.
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
    }

    /** Host save: UUID, position, rotation and persistent data. */
    public void saveHostData(CompoundTag out) {
        out.putUUID("UUID", uuid);
        // Unlike Minecraft's Pos and Rotation lists, these are separate X/Y/Z/YRot/XRot keys, and
        // motion is not saved.
        out.putDouble("X", x);
        out.putDouble("Y", y);
        out.putDouble("Z", z);
        out.putFloat("YRot", yRot);
        out.putFloat("XRot", xRot);
        out.put("NeoForgeData", getPersistentData().copy());
    }

    public void loadHostData(CompoundTag in) {
        if (in.hasUUID("UUID")) uuid = in.getUUID("UUID");
        setPos(in.getDouble("X"), in.getDouble("Y"), in.getDouble("Z"));
        yRot = in.getFloat("YRot");
        xRot = in.getFloat("XRot");
        persistentData = in.getCompound("NeoForgeData").copy();
    }

    /**
     * Unlike Minecraft, this has only two removal reasons and none of the unload or
     * dimension-change ones.
     */
    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
