// Stand-in (stubs/): plain stand-in of Tensura's IEffect for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.storage.effect;

/** An entity's Tensura effect data: severance (health cut off the maximum). */
public interface IEffect {
    float getSeveranceAmount();
    void setSeveranceAmount(float amount);
    void markDirty();
}
