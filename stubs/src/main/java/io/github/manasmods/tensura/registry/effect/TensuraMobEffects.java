// Stand-in (stubs/): plain stand-in of Tensura's TensuraMobEffects for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.registry.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/** Tensura's mob effects the add-on applies or removes (plain effects, registered in the mob effect registry). */
public final class TensuraMobEffects {
    public static final MobEffect PARALYSIS = register("paralysis", MobEffectCategory.HARMFUL, 0xD8D85A);
    public static final MobEffect FRAGILITY = register("fragility", MobEffectCategory.HARMFUL, 0x8A8A8A);
    public static final MobEffect LUST_EMBRACEMENT = register("lust_embracement", MobEffectCategory.HARMFUL, 0xC2185B);
    public static final MobEffect MAGICULE_POISON = register("magicule_poison", MobEffectCategory.HARMFUL, 0x4A148C);
    public static final MobEffect MIND_CONTROL = register("mind_control", MobEffectCategory.HARMFUL, 0x9C27B0);
    public static final MobEffect INFINITE_IMPRISONMENT = register("infinite_imprisonment", MobEffectCategory.HARMFUL, 0x263238);
    public static final MobEffect PRESENCE_CONCEALMENT = register("presence_concealment", MobEffectCategory.BENEFICIAL, 0x90A4AE);
    public static final MobEffect INSTANT_REGENERATION = register("instant_regeneration", MobEffectCategory.BENEFICIAL, 0xE91E63);

    private TensuraMobEffects() {
    }

    /**
     * Effects here are bare and do nothing by themselves; in Tensura each effect carries its own
     * behavior.
     */
    private static MobEffect register(String name, MobEffectCategory category, int color) {
        return Registry.register(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new MobEffect(category, color) { });
    }

    /** The registry holder of an effect. */
    public static Holder<MobEffect> getReference(MobEffect effect) {
        return BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect);
    }
}
