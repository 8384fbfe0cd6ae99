// Stand-in (stubs/): plain stand-in of Minecraft's Enchantment for the ultimateultimateaddon host; not the real class.
package net.minecraft.world.item.enchantment;

/** An enchantment; the mod only names enchantments by ResourceKey. */
public class Enchantment {
}
