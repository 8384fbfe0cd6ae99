// Stand-in (stubs/): plain stand-in of Tensura's IExistence for the ultimateultimateaddon host; not the real class.
package io.github.manasmods.tensura.storage.ep;

import java.util.UUID;

/** An entity's existence: EP (= magicule + aura), their maxima, spiritual health, awakening flags, temporary owner. */
public interface IExistence {
    double getMagicule();
    void setMagicule(double magicule);
    double getAura();
    void setAura(double aura);
    double getMaxMagicule();
    void setMaxMagicule(double maxMagicule);
    double getMaxAura();
    void setMaxAura(double maxAura);
    /** Magicule + aura. */
    double getEP();
    /** Sets magicule + aura to {@code ep}, keeping their ratio (half each when both are 0). */
    void setEP(double ep);
    double getSpiritualHealth();
    void setSpiritualHealth(double spiritualHealth);
    boolean isSpiritualForm();
    void setSpiritualForm(boolean spiritualForm);
    boolean isTrueHero();
    void setTrueHero(boolean trueHero);
    boolean isTrueDemonLord();
    void setTrueDemonLord(boolean trueDemonLord);
    UUID getTemporaryOwner();
    void setTemporaryOwner(UUID owner);
    void markDirty();
}
