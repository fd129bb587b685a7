package italy.mlsac.net.crystal.windows;

/**
 * One slice of the event stream, with the boundary it was opened at and, once closed, the boundary it
 * was closed at.
 */
public final class Episode {

    final long id;
    final Kind kind;
    final WindowConfig.Mode mode;
    final Bound open;
    final String openReason;
    final long segment;
    final String marker;

    /**
     * -1 means the episode has no parent.
     */
    long parent = -1;

    Bound close;
    /**
     * Stays empty, with close null, until the episode is closed.
     */
    String closeReason = "";

    int enemyId = -1;
    /**
     * -1 and NaN mean no enemy is attached.
     */
    double enemyDist = Double.NaN;

    /** Windows this episode has emitted so far. */
    long windows;
    /** Cycles seen. */
    long cycles;
    /** Of those, the complete ones. */
    long complete;

    // Per-category tallies, kept flat rather than allocated.
    long places, attacks, charges, detonations, blocks;
    /**
     * Both stay -1 until the first action is recorded.
     */
    long lastActionSeq = -1, lastActionNs = -1;

    Episode(long id, Kind kind, WindowConfig.Mode mode, Bound open, String openReason, long segment, String marker) {
        this.id = id;
        this.kind = kind;
        this.mode = mode;
        this.open = open;
        this.openReason = openReason;
        this.segment = segment;
        // A null marker is stored as an empty string, so readers need no null check.
        this.marker = marker == null ? "" : marker;
    }

    public long id() { return id; }

    public Kind kind() { return kind; }

    public Bound open() { return open; }

    public Bound close() { return close; }

    public String openReason() { return openReason; }

    public String closeReason() { return closeReason; }

    public long parent() { return parent; }

    public long windows() { return windows; }

    public long cycles() { return cycles; }

    public long completeCycles() { return complete; }

    public int enemyId() { return enemyId; }
}
