/*
 * Builds enchantment registry keys. All but one use the "ultimateultimateaddon" namespace, and the
 * Tensura key points to the "tensura" namespace. These are only keys, so a registry lookup with
 * one of them resolves only if an enchantment with that id is registered.
 */
package jj.ultiamte.com.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public class ModEnchantments {

    // ── 이 모드의 인챈트 키 ──
    public static final ResourceKey<Enchantment> FUSED_GENESIS = key("fused_genesis");
    public static final ResourceKey<Enchantment> ULTIMATE = key("ultimate");
    public static final ResourceKey<Enchantment> INDESTRUCTIBLE = key("indestructible");

    public static final ResourceKey<Enchantment> DIVINE_BLADE = key("divine_blade");
    public static final ResourceKey<Enchantment> SOUL_BOUND = key("soul_bound");
    public static final ResourceKey<Enchantment> ATOMIC_SEPARATION = key("atomic_separation");
    public static final ResourceKey<Enchantment> DESTROYER = key("destroyer");

    // ── Tensura 인챈트 ──
    public static final ResourceKey<Enchantment> TSUKUMOGAMI =
            ResourceKey.create(Registries.ENCHANTMENT,
                    ResourceLocation.fromNamespaceAndPath("tensura", "tsukumogami"));

    /**
     * Every mod-namespaced key goes through this helper, so they all share the same namespace and
     * registry.
     */
    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("ultimateultimateaddon", path));
    }
}
