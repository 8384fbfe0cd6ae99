// Stand-in (stubs/): plain stand-in of Architectury's EventResult for the ultimateultimateaddon host; not the real class.
package dev.architectury.event;

/** Outcome of an event listener: pass on, or stop with true / false. */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);

    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }

    public boolean isFalse() {
        return Boolean.FALSE.equals(value);
    }
}
