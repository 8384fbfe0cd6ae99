package jj.ultiamte.com.skill.genesis;

/**
 * Identifies which conditional event is currently active.
 */
public enum EventType {
    /** True Hero event. */
    TRUE_HERO,
    /** Demon Lord event. */
    DEMON_LORD
}
