// Stand-in (stubs/): plain stand-in of Tensura's TensuraAttributes for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/** Tensura's attributes, registered in the attribute registry (every living entity has them at their defaults). */
public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = register("max_spiritual_health", 100, 1024);
    public static final Holder<Attribute> CHANT_SPEED = register("chant_speed", 0, 1024);
    public static final Holder<Attribute> PRESENCE_SENSE = register("presence_sense", 0, 1024);
    public static final Holder<Attribute> PRESENCE_SENSE_RADIUS = register("presence_sense_radius", 0, 1024);
    public static final Holder<Attribute> DODGE_NEGATE_CHANCE = register("dodge_negate_chance", 0, 1);
    public static final Holder<Attribute> AUTO_MELEE_DODGE_CHANCE = register("auto_melee_dodge_chance", 0, 1);
    public static final Holder<Attribute> AUTO_PROJECTILE_DODGE_CHANCE = register("auto_projectile_dodge_chance", 0, 1);

    private TensuraAttributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("tensura.attribute." + name, defaultValue, 0, max));
    }
}
