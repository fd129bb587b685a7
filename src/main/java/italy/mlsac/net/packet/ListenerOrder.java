package italy.mlsac.net.packet;

/** Where a listener stands among the listeners registered for the same packet type. */
public enum ListenerOrder {
    /**
     * Constants are declared from earliest to latest, with OBSERVE last.
     */
    EARLY,
    NORMAL,
    LATE,
    OBSERVE
}
