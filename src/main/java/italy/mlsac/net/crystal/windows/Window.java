/*
 * Describes one captured window of an episode: identity fields fixed at construction, plus mutable
 * package-private bounds, cycle counts and enemy and marker details. Start and end Bounds exist
 * for a nominal and a stored range, and each range also has a separate memory start that pairs
 * with that range's end. count subtracts the start bound's counter array from the end bound's, and
 * signals asks the attached History for the slice between the chosen bounds' indices; both return
 * -1 or an empty list when a needed piece is absent. Feature data is attached afterwards through
 * attachFeatures as an opaque object plus a status.
 */
package italy.mlsac.net.crystal.windows;

import java.util.List;

public final class Window {

    /**
     * Selects which start and end pair count uses; prefix returns a short tag for each range.
     */
    public enum Range {
        NOMINAL("nom"),
        STORED("sto"),
        MEMORY("mem"),
        STORED_MEMORY("sto_mem");

        private final String prefix;

        Range(String prefix) {
            this.prefix = prefix;
        }

        public String prefix() {
            return prefix;
        }
    }

    final long id;
    final long episodeId;
    final Kind kind;
    final WindowConfig.Mode mode;
    final long index;
    final String reason;
    final Bound trigger;
    final long segment;

    boolean truncated;
    boolean clipped;
    boolean memClipped;

    Bound nomStart;
    Bound nomEnd;
    Bound stoStart;
    Bound stoEnd;
    Bound memStart;
    Bound stoMemStart;

    /**
     * Cycle and sequence fields start at -1 to mark an unset value.
     */
    long lastCycle = -1;
    long nomFirst = -1;
    long stoFirst = -1;
    long nomCycles = -1;
    long stoCycles = -1;
    long nomComplete = -1;
    long stoComplete = -1;
    long memCycles = -1;
    long stoMemCycles = -1;

    int enemyId = -1;
    double enemyDist = Double.NaN;
    String enemyIds = "";
    long markerSeq = -1;
    String markerText = "";

    long dropped;
    History history;  // source of the signal slices

    /**
     * Opaque to this class; featureStatus starts at 1 until attachFeatures replaces the tape and
     * status together.
     */
    Object featureTape;
    int featureStatus = 1;

    public void attachFeatures(Object tape, int status) {
        this.featureTape = tape;
        this.featureStatus = status;
    }

    public Object featureTape() {
        return featureTape;
    }

    public int featureStatus() {
        return featureStatus;
    }

    public long dropped() {
        return dropped;
    }

    public long segment() {
        return segment;
    }

    Window(long id, long episodeId, Kind kind, WindowConfig.Mode mode, long index, String reason, Bound trigger, long segment) {
        this.id = id;
        this.episodeId = episodeId;
        this.kind = kind;
        this.mode = mode;
        this.index = index;
        this.reason = reason;
        this.trigger = trigger;
        this.segment = segment;
    }

    public long id() {
        return id;
    }

    public long episodeId() {
        return episodeId;
    }

    public Kind kind() {
        return kind;
    }

    public WindowConfig.Mode mode() {
        return mode;
    }

    public String reason() {
        return reason;
    }

    public Bound trigger() {
        return trigger;
    }

    /**
     * stored selects the stored bounds, otherwise the nominal ones; the same flag drives end,
     * memoryStart and cycles.
     */
    public Bound start(boolean stored) {
        return stored ? stoStart : nomStart;
    }

    public Bound end(boolean stored) {
        return stored ? stoEnd : nomEnd;
    }

    public Bound memoryStart(boolean stored) {
        return stored ? stoMemStart : memStart;
    }

    public long cycles(boolean stored) {
        return stored ? stoCycles : nomCycles;
    }

    public boolean truncated() {
        return truncated;
    }

    public boolean clipped() {
        return clipped;
    }

    /**
     * Difference of the counter over a window in some range, or -1 if a bound or its counts are missing.
     */
    public long count(int counter, Range range) {
        final Bound s;
        final Bound e;
        // MEMORY reuses the nominal end and STORED_MEMORY, the default branch, the stored end.
        // E.g. end counts[2]=15 and start counts[2]=9 give 6; a counter index beyond either array
        // throws.
        switch (range) {
            case NOMINAL:
                s = nomStart;
                e = nomEnd;
                break;
            case STORED:
                s = stoStart;
                e = stoEnd;
                break;
            case MEMORY:
                s = memStart;
                e = nomEnd;
                break;
            default:
                s = stoMemStart;
                e = stoEnd;
                break;
        }
        if (s == null || e == null || s.counts() == null || e.counts() == null) return -1L;
        return e.counts()[counter] - s.counts()[counter];
    }

    /**
     * Signals between the start and end bounds; empty if the history or a bound is missing.
     */
    public List<Signal> signals(boolean stored) {
        final Bound s = start(stored);
        final Bound e = end(stored);
        // history is a plain field that may be unset, so it is checked along with both bounds
        // before slicing by their indices.
        if (history == null || s == null || e == null) {
            return List.of();
        }
        return history.range(s.index(), e.index());
    }
}
