package italy.mlsac.net.punishment;

import java.util.ArrayDeque;
import java.util.List;

/** Bounded, process-memory punishment log showing newest records first. */
public final class KickHistory {

    /**
     * At most 10 records are kept; the eleventh add drops the oldest.
     */
    static final int CAPACITY = 10;

    private final ArrayDeque<KickLogLine> records = new ArrayDeque<>(CAPACITY);

    /** Appends a record, dropping the oldest at capacity. Synchronized for cross-thread safety. */
    public synchronized void add(KickLogLine record) {
        // New records go to the head, so the tail holds the oldest and is the one removed. A
        // snapshot in deque order therefore reads newest first.
        if (records.size() == CAPACITY) {
            records.removeLast();
        }
        records.addFirst(record);
    }

    /** The records, newest first, as an immutable snapshot. */
    public synchronized List<KickLogLine> newestFirst() {
        return List.copyOf(records);
    }

    /** Drops every record; size becomes 0. */
    public synchronized void clear() {
        records.clear();
    }
}
