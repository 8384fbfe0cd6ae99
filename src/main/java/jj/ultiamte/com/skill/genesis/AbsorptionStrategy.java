package jj.ultiamte.com.skill.genesis;

/**
 * Extension point for controlling when a player can absorb another
 * entity into their vessel.
 */
@FunctionalInterface
public interface AbsorptionStrategy {

    /**
     * Decides whether absorption is allowed.
     *
     * @return {@code true} to allow absorption, {@code false} to cancel
     */
    boolean canAbsorb();

    /** Default strategy that always allows absorption. */
    static AbsorptionStrategy alwaysSucceed() {
        // Ignores all context, so every call allows absorption.
        return () -> true;
    }
}
