// Stand-in (stubs/): host side of the ManasCore / Tensura stand-ins for the ultimateultimateaddon host; not a real class.
package standin.manas;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.Skill.SkillType;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/** Registers the fixed Tensura skills, drives skill ticks / damage hooks, and saves skills and existence. */
public final class ManasHost {
    private static final Map<String, SkillType> FIXED_SKILLS = Map.ofEntries(
            Map.entry("absolute_severance", SkillType.UNIQUE), Map.entry("creator", SkillType.UNIQUE),
            Map.entry("degenerate", SkillType.UNIQUE), Map.entry("gluttony", SkillType.UNIQUE),
            Map.entry("healer", SkillType.UNIQUE), Map.entry("infinity_prison", SkillType.UNIQUE),
            Map.entry("observer", SkillType.UNIQUE), Map.entry("reaper", SkillType.UNIQUE),
            Map.entry("traveler", SkillType.UNIQUE), Map.entry("great_sage", SkillType.UNIQUE),
            Map.entry("cook", SkillType.UNIQUE), Map.entry("predator", SkillType.UNIQUE),
            Map.entry("thought_acceleration", SkillType.EXTRA), Map.entry("magic_sense", SkillType.EXTRA),
            Map.entry("self_regeneration", SkillType.COMMON),
            Map.entry("abnormal_condition_nullification", SkillType.RESISTANCE));
    private static final Set<LivingEntity> DISPATCHING = new HashSet<>();
    private static boolean bootstrapped;

    private ManasHost() {
    }

    /** Idempotent: fixed skills (with their tags), Tensura game rules, the tick and damage listeners. */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        FIXED_SKILLS.forEach((path, type) -> {
            Skill skill = register(path, new Skill(type));
            ResourceLocation tag = switch (type) {
                case UNIQUE -> TensuraSkillTags.UNIQUE_SKILLS;
                case EXTRA -> TensuraSkillTags.EXTRA_SKILLS;
                case COMMON -> TensuraSkillTags.COMMON_SKILLS;
                default -> null;
            };
            if (tag != null) SkillAPI.addToTag(tag, skill);
        });
        ManasSkill fireBolt = register("fire_bolt", new ManasSkill());
        SkillAPI.addToTag(TensuraSkillTags.MAGIC, fireBolt);
        SkillAPI.addToTag(TensuraSkillTags.COPIABLE_MAGIC, fireBolt);
        TensuraGameRules.EP_STEAL.getId(); // class load registers Tensura's game rules
        NeoForge.EVENT_BUS.addListener(EntityTickEvent.Post.class, ManasHost::onEntityTick);
        NeoForge.EVENT_BUS.addListener(LivingIncomingDamageEvent.class, ManasHost::onIncomingDamage);
    }

    private static <T extends ManasSkill> T register(String path, T skill) {
        return Registry.register(SkillAPI.getSkillRegistry(), ResourceLocation.fromNamespaceAndPath("tensura", path), skill);
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity living) || living.level().isClientSide()) return;
        SkillStorage storage = SkillAPI.getSkillsFrom(living);
        for (ManasSkillInstance instance : storage.getLearnedSkills()) {
            instance.onTick(living);
            instance.tickCoolDowns();
            int removeTime = instance.getRemoveTime();
            if (removeTime > 1) instance.setRemoveTime(removeTime - 1);
            else if (removeTime >= 0) storage.forgetSkill(instance.getSkillId());
        }
    }

    /** The attacker's skills see the hit once: hits they deal from inside the hook do not call it again. */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.isCanceled() || !(event.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (!DISPATCHING.add(attacker)) return;
        try {
            for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(attacker).getLearnedSkills()) {
                instance.onDamageEntity(attacker, event.getEntity(), event.getSource(), event.getAmount());
            }
        } finally {
            DISPATCHING.remove(attacker);
        }
    }

    /** Writes the entity's learned skills ("manas_skills") and existence ("tensura_existence"). */
    public static void save(LivingEntity entity, CompoundTag out) {
        ListTag skills = new ListTag();
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) skills.add(instance.toNBT());
        out.put("manas_skills", skills);
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        CompoundTag e = new CompoundTag();
        e.putDouble("magicule", ex.getMagicule());
        e.putDouble("aura", ex.getAura());
        e.putDouble("maxMagicule", ex.getMaxMagicule());
        e.putDouble("maxAura", ex.getMaxAura());
        e.putDouble("spiritualHealth", ex.getSpiritualHealth());
        e.putBoolean("spiritualForm", ex.isSpiritualForm());
        e.putBoolean("trueHero", ex.isTrueHero());
        e.putBoolean("trueDemonLord", ex.isTrueDemonLord());
        if (ex.getTemporaryOwner() != null) e.putUUID("temporaryOwner", ex.getTemporaryOwner());
        e.putFloat("severance", TensuraStorages.getEffectFrom(entity).getSeveranceAmount());
        out.put("tensura_existence", e);
    }

    /** Reads back what {@link #save} wrote, replacing the entity's skills and existence. */
    public static void load(LivingEntity entity, CompoundTag in) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (in.contains("manas_skills", Tag.TAG_LIST)) {
            for (ManasSkillInstance old : storage.getLearnedSkills()) storage.forgetSkill(old.getSkillId());
            ListTag skills = in.getList("manas_skills", Tag.TAG_COMPOUND);
            for (int i = 0; i < skills.size(); i++) {
                ManasSkillInstance instance = ManasSkillInstance.fromNBT(skills.getCompound(i));
                if (instance != null) storage.learnSkill(instance);
            }
        }
        if (!in.contains("tensura_existence", Tag.TAG_COMPOUND)) return;
        CompoundTag e = in.getCompound("tensura_existence");
        IExistence ex = TensuraStorages.getExistenceFrom(entity);
        ex.setMaxMagicule(e.getDouble("maxMagicule"));
        ex.setMaxAura(e.getDouble("maxAura"));
        ex.setMagicule(e.getDouble("magicule"));
        ex.setAura(e.getDouble("aura"));
        ex.setSpiritualHealth(e.getDouble("spiritualHealth"));
        ex.setSpiritualForm(e.getBoolean("spiritualForm"));
        ex.setTrueHero(e.getBoolean("trueHero"));
        ex.setTrueDemonLord(e.getBoolean("trueDemonLord"));
        ex.setTemporaryOwner(e.hasUUID("temporaryOwner") ? e.getUUID("temporaryOwner") : null);
        TensuraStorages.getEffectFrom(entity).setSeveranceAmount(e.getFloat("severance"));
    }
}
