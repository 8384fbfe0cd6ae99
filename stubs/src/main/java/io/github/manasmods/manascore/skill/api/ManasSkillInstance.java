// Stand-in (stubs/): plain stand-in of ManasCore's ManasSkillInstance for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** One learned skill of one entity: tag, mastery, cooldowns by mode, remove time; toggle state is the tag's "toggled". */
public class ManasSkillInstance {
    private final ManasSkill skill;
    private CompoundTag tag;
    private double mastery;
    private int removeTime = -1;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** Marks the instance for client sync (nothing to sync in the single-JVM stand-in). */
    public void markDirty() {
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    /** +1 mastery, capped at {@link #getMaxMastery()}. */
    public void addMasteryPoint(LivingEntity entity) {
        if (mastery < getMaxMastery()) setMastery(Math.min(mastery + 1, getMaxMastery()));
    }

    public boolean isToggled() {
        return getOrCreateTag().getBoolean("toggled");
    }

    public void setToggled(boolean toggled) {
        getOrCreateTag().putBoolean("toggled", toggled);
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public void setCoolDown(int coolDown, int mode) {
        if (coolDown > 0) coolDowns.put(mode, coolDown); else coolDowns.remove(mode);
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    /** Host tick: every mode's cooldown goes down by one. */
    public void tickCoolDowns() {
        coolDowns.replaceAll((mode, ticks) -> ticks - 1);
        coolDowns.values().removeIf(ticks -> ticks <= 0);
    }

    /** Ticks until a temporary skill is removed; -1 = permanent. */
    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
    }

    public boolean isTemporarySkill() {
        return removeTime >= 0;
    }

    /** Tag membership, see {@link SkillAPI#isInTag}. */
    public boolean is(ResourceLocation skillTag) {
        return SkillAPI.isInTag(skillTag, skill);
    }

    public MutableComponent getDisplayName() {
        return skill.getName();
    }

    public MutableComponent getDescriptionDisplay() {
        ResourceLocation id = getSkillId();
        return id == null ? Component.literal("")
                : Component.translatable(id.getNamespace() + ".skill." + id.getPath() + ".description");
    }

    /** Press / hold / release do nothing while the mode is on cooldown. */
    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        if (!onCoolDown(mode)) skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return !onCoolDown(mode) && skill.onHeld(this, entity, heldTicks, mode);
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (!onCoolDown(mode)) skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void onScroll(LivingEntity entity, double delta, int mode) {
        skill.onScroll(this, entity, delta, mode);
    }

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public void onToggleOn(LivingEntity entity) {
        setToggled(true);
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        setToggled(false);
        skill.onToggleOff(this, entity);
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    public void onDamageEntity(LivingEntity owner, LivingEntity target, DamageSource source, float amount) {
        skill.onDamageEntity(this, owner, target, source, amount);
    }

    /** Saved form: skill id, tag, mastery, remove time, cooldowns. */
    public CompoundTag toNBT() {
        CompoundTag out = new CompoundTag();
        out.putString("skill", String.valueOf(getSkillId()));
        if (tag != null) out.put("tag", tag.copy());
        out.putDouble("mastery", mastery);
        out.putInt("removeTime", removeTime);
        CompoundTag cds = new CompoundTag();
        coolDowns.forEach((mode, ticks) -> cds.putInt(String.valueOf(mode), ticks));
        out.put("coolDowns", cds);
        return out;
    }

    /** Instance read back from {@link #toNBT()}, or null when its skill is not registered. */
    public static ManasSkillInstance fromNBT(CompoundTag in) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(in.getString("skill")));
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        if (in.contains("tag", Tag.TAG_COMPOUND)) instance.tag = in.getCompound("tag");
        instance.mastery = in.getDouble("mastery");
        instance.removeTime = in.getInt("removeTime");
        CompoundTag cds = in.getCompound("coolDowns");
        for (String mode : cds.getAllKeys()) instance.coolDowns.put(Integer.parseInt(mode), cds.getInt(mode));
        return instance;
    }
}
