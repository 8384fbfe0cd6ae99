// Stand-in (stubs/): plain stand-in of Tensura's TensuraDamageTypes for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.damage;

import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraDamageTypes {
    public static final ResourceKey<DamageType> SPACE_ELEMENTAL = key("space_elemental");
    public static final ResourceKey<DamageType> GRAVITY_ELEMENTAL = key("gravity_elemental");
    public static final ResourceKey<DamageType> AURA_SLASH = key("aura_slash");
    public static final ResourceKey<DamageType> MAGIC_GENERIC = key("magic_generic");
    public static final ResourceKey<DamageType> SPIRITUAL = key("spiritual");

    private TensuraDamageTypes() {
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    /** A source of the type caused by the entity, carrying {@link TensuraDamageSource} data. */
    public static DamageSource getEntityDamageSource(Level level, ResourceKey<DamageType> type, Entity entity) {
        return new Source(DamageSources.holder(type), entity);
    }

    private static final class Source extends DamageSource implements TensuraDamageSource {
        private Element element;
        private Skill.SkillType skillType;
        private float resistanceBypass;
        private float barrierBypass;
        private boolean dodgeBypass;

        Source(Holder<DamageType> type, Entity entity) {
            super(type, entity);
        }

        public void tensura$setElement(Element element) {
            this.element = element;
        }

        public void tensura$setSkillType(Skill.SkillType skillType) {
            this.skillType = skillType;
        }

        public void tensura$setResistanceBypassLevel(float level) {
            this.resistanceBypass = level;
        }

        public void tensura$setBarrierBypassLevel(float level) {
            this.barrierBypass = level;
        }

        public void tensura$setDodgeBypass() {
            this.dodgeBypass = true;
        }

        @Override
        public String toString() {
            return super.toString() + "{element=" + element + ", skillType=" + skillType + ", resistanceBypass="
                    + resistanceBypass + ", barrierBypass=" + barrierBypass + ", dodgeBypass=" + dodgeBypass + "}";
        }
    }
}
