// Stand-in (stubs/): plain stand-in of Tensura's Element for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.ability.magic;

/** Elements of Tensura damage (only the one the add-on uses). */
public enum Element {
    SPACE
}
