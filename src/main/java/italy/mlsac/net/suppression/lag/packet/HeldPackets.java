package italy.mlsac.net.suppression.lag.packet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A per-player queue of held inbound packets, each due for release at a fixed
 * time.
 *
 * <p>Delivery order never inverts: a packet is never due before the one queued
 * ahead of it, so releasing cannot reorder what the client sent.
 *
 * <p>The queue is bounded. When it is full the oldest packet is released
 * early - delivered a little too soon rather than held without limit.
 */
public final class HeldPackets<P> {

    /**
     * With 40 packets held, the next hold pushes out the oldest one, which is returned for
     * delivery, not dropped.
     */
    public static final int CAPACITY = 40;

    private final Deque<Held<P>> queue = new ArrayDeque<>();

    /** @return packets released because the queue was full (usually empty) */
    public synchronized List<P> holdDelayed(P packet, long receivedAt, long drawDelayMillis) {
        // A due time is never earlier than the one ahead. For example, last due 1,200, received
        // 1,000, draw 150: due is max(1,150, 1,200) = 1,200.
        return enqueue(packet, Math.max(receivedAt + drawDelayMillis, lastDue()));
    }

    /** @return packets released because the queue was full (usually empty) */
    public synchronized List<P> holdBehindQueue(P packet) {
        // Shares the last packet's due time, so both leave in the same releaseDue call. On an
        // empty queue this is Long.MIN_VALUE, so it is due at once.
        return enqueue(packet, lastDue());
    }

    public synchronized boolean hasQueued() {
        return !queue.isEmpty();
    }

    /** Packets whose due time has come, in arrival order. */
    public synchronized List<P> releaseDue(long now) {
        List<P> released = new ArrayList<>();
        // Due times never decrease along the queue, so stopping at the first packet not yet due
        // leaves no due packet behind.
        while (!queue.isEmpty() && queue.peekFirst().due() <= now) {
            released.add(queue.pollFirst().packet());
        }
        return released;
    }

    /** Everything held, in arrival order, regardless of when it is due. */
    public synchronized List<P> releaseAll() {
        // Long.MAX_VALUE is at least every due time, so this drains the queue.
        return releaseDue(Long.MAX_VALUE);
    }

    /** When each queued packet is due for release, in release order. */
    public synchronized List<Long> dueTimes() {
        List<Long> times = new ArrayList<>();
        queue.forEach(held -> times.add(held.due()));
        return times;
    }

    /**
     * Empties the queue without releasing anything. Returns the dropped
     * packets, in arrival order, so the caller can dispose of them.
     */
    public synchronized List<P> discard() {
        List<P> dropped = new ArrayList<>(queue.size());
        queue.forEach(held -> dropped.add(held.packet()));
        queue.clear();
        return dropped;
    }

    private List<P> enqueue(P packet, long due) {
        List<P> releasedEarly = List.of();
        // At most one packet leaves per enqueue, so the size never exceeds CAPACITY.
        if (queue.size() >= CAPACITY) {
            releasedEarly = List.of(queue.pollFirst().packet());
        }
        queue.addLast(new Held<>(packet, due));
        return releasedEarly;
    }

    private long lastDue() {
        Held<P> last = queue.peekLast();
        // With the MIN_VALUE sentinel, Math.max in holdDelayed picks the drawn time when nothing
        // is queued.
        return last == null ? Long.MIN_VALUE : last.due();
    }

    private record Held<P>(P packet, long due) {
    }
}
