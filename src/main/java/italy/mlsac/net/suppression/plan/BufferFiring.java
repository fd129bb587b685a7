package italy.mlsac.net.suppression.plan;

/** What firing each buffer takes. A switch in config becomes one of these two names, never a raw boolean. */
public enum BufferFiring {
    ENABLED,
    DISABLED;

    /** Turns the buffer opt-in into a firing policy; {@code null} counts as disabled. */
    public static BufferFiring fromSwitch(Boolean bufferEnabled) {
        // Boolean.TRUE.equals makes a null switch read as DISABLED rather than throwing on
        // unboxing.
        return Boolean.TRUE.equals(bufferEnabled) ? ENABLED : DISABLED;
    }

    public boolean fires() {
        return this == ENABLED;
    }
}
