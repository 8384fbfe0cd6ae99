// Stand-in (stubs/): plain stand-in of Tensura's MiscEntityTypes for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.registry.entity;

import java.util.function.Supplier;

import io.github.manasmods.tensura.entity.magic.beam.GluttonyMistProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.SeveranceCutterProjectile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Entity types of Tensura's skill projectiles, registered in the entity type registry. */
public final class MiscEntityTypes {
    public static final Supplier<EntityType<GluttonyMistProjectile>> GLUTTONY_MIST =
            register("gluttony_mist", new EntityType<>("Gluttony Mist", GluttonyMistProjectile::new, 1.0F, 1.0F));
    public static final Supplier<EntityType<SeveranceCutterProjectile>> SEVERANCE_CUTTER =
            register("severance_cutter", new EntityType<>("Severance Cutter", SeveranceCutterProjectile::new, 1.0F, 0.5F));

    private MiscEntityTypes() {
    }

    private static <T extends EntityType<?>> Supplier<T> register(String name, T type) {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("tensura", name), type);
        return () -> type;
    }
}
