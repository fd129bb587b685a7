package italy.mlsac.net.crystal.events;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Binds a batch of staged stimuli to the next queued ping, and matches a pong
 * back to that batch.
 *
 * <p>Pings are in flight oldest-first; a pong binds to its own batch, and any
 * older ping still unanswered when a newer pong arrives is settled lost. At
 * most {@code perTick} extra probes may be claimed per tick through
 * {@link #wantProbe}.
 *
 * <p>Everything is bounded: in-flight pings, and stimuli queued while no
 * ping is out. Excess and the final {@link #close()} push unbound stimuli
 * as-is. Not thread-safe.
 */
public final class ProbeBook {

    /** Reason of a ping that carries no extra probe request. */
    public static final int REASON_TICK = 0;
    /** Reason of a ping that was requested as an extra probe. */
    public static final int REASON_STIMULUS = 1;

    /** Bound on unanswered pings. Excess is settled lost. */
    public static final int MAX_IN_FLIGHT = 512;
    /** Bound on stimuli waiting for the next ping. Excess pushed unbound. */
    public static final int MAX_UNBOUND = 4096;

    /**
     * Callbacks run synchronously inside add, queued, answered, reset and close. Each ping is
     * passed before the stimuli bound to it.
     */
    public interface Out {
        /** A ping settled with its verdict. Called once per ping. */
        void ping(Ping ping);
        /** A binding finished with its anchor verdict. Called once per stimulus. */
        void stimulus(Stimulus stimulus);
    }

    /** One queued ping and, once answered, its anchor verdict. */
    public static final class Ping {
        final long txn;
        final int id;
        /** {@link ProbeBook#REASON_TICK} or {@link ProbeBook#REASON_STIMULUS}. */
        final int reason;
        final Stamp stamp;

        long writtenNs = -1;
        long pongNs = -1;
        long pongClientTick = -1;
        long pongMoves = -1;
        boolean answered;

        final List<Stimulus> bound;

        Ping(long txn, int id, int reason, Stamp stamp, List<Stimulus> bound) {
            this.txn = txn;
            this.id = id;
            this.reason = reason;
            this.stamp = stamp;
            this.bound = bound;
        }

        /** Monotonic transaction number. */
        public long txn() { return txn; }
        /** The transaction id of the ping. */
        public int id() { return id; }
        /** {@link ProbeBook#REASON_TICK} or {@link ProbeBook#REASON_STIMULUS}. */
        public int reason() { return reason; }
        public Stamp stamp() { return stamp; }
        /** Write stamp, -1 if never written. */
        public long writtenNs() { return writtenNs; }
        /** Answer stamp, -1 while unanswered. */
        public long pongNs() { return pongNs; }
        /** The client tick reported with the answer, -1 when absent. */
        public long pongClientTick() { return pongClientTick; }
        /** The client move count reported with the answer, -1 when absent. */
        public long pongMoves() { return pongMoves; }
        public boolean answered() { return answered; }
    }

    private final Out out;
    private final int perTick;

    /**
     * Oldest first: queued only appends at the tail, and pings are only removed from the head.
     */
    private final ArrayDeque<Ping> inFlight = new ArrayDeque<>();
    private List<Stimulus> unbound = new ArrayList<>();
    /**
     * Ids marked by probeRequested. An entry leaves only when queued sees the same id, or when
     * reset clears the set.
     */
    private final Set<Integer> requested = new HashSet<>();
    private long txnCounter;
    private long ackTxn;
    private int extraThisTick;
    private boolean probePending;

    private long unprobed;
    private long extraSent;
    private long lost;

    public ProbeBook(Out out, int perTick) {
        this.out = out;
        // A negative allowance is clamped to 0, which makes wantProbe always return false.
        this.perTick = Math.max(0, perTick);
    }

    /** Highest transaction queued. */
    public long sentTxn() { return txnCounter; }

    /** Transaction of the newest matched pong. */
    public long ackTxn() { return ackTxn; }

    // Writer-side API

    /** Stage one input stimulus until the next ping. */
    public void add(Stimulus stimulus) {
        unbound.add(stimulus);
        if (unbound.size() > MAX_UNBOUND) {
            // Push the oldest unbound stimulus rather than grow.
            Stimulus oldest = unbound.remove(0);
            unprobed++;
            out.stimulus(oldest);
        }
    }

    /**
     * Whether an extra probe should follow {@code written}: no probe is
     * pending, the per-tick allowance is not used up, and some written
     * stimulus wants a probe and is not yet bound. Claims the slot when it
     * returns true.
     */
    public boolean wantProbe(List<Stimulus> written) {
        // Once a slot is claimed, further claims are refused until a queued extra probe,
        // probeFailed, tick or reset clears probePending.
        if (probePending || extraThisTick >= perTick) return false;
        boolean want = false;
        for (Stimulus stimulus : written) {
            // A probeTxn below zero means the stimulus has not been bound to a ping yet.
            if (stimulus.wantsProbe && stimulus.probeTxn < 0) {
                want = true;
                break;
            }
        }
        if (!want) return false;
        extraThisTick++;
        probePending = true;
        return true;
    }

    /** Marks ping {@code id} as an extra probe. */
    public void probeRequested(int id) {
        requested.add(id);
    }

    /** A write failed before the ping reached the wire. */
    public void probeFailed() {
        probePending = false;
    }

    /** Mint the transaction for the ping just queued, and bind all queued stimuli. */
    public Ping queued(int id, Stamp stamp) {
        // Pre-increment, so the first ping gets txn 1 and ackTxn's starting 0 matches no ping.
        long txn = ++txnCounter;
        boolean extra = requested.remove(id);
        if (extra) {
            probePending = false;
            extraSent++;
        }
        // The staged list is handed to the ping rather than copied, and later adds go to a fresh
        // list. An empty list gives a ping with nothing bound.
        List<Stimulus> bind = unbound;
        unbound = new ArrayList<>();
        int reason = extra ? REASON_STIMULUS : REASON_TICK;
        for (Stimulus stimulus : bind) {
            stimulus.probeTxn = txn;
            stimulus.probeId = id;
            stimulus.probeExtra = extra ? 1 : 0;
        }
        Ping ping = new Ping(txn, id, reason, stamp, bind);
        inFlight.addLast(ping);
        while (inFlight.size() > MAX_IN_FLIGHT) {
            Ping old = inFlight.pollFirst();
            lost++;
            finish(old, false, -1, -1, -1);
        }
        return ping;
    }

    /** The write of ping {@code id} completed at {@code elapsedNs}. */
    public void written(int id, long elapsedNs) {
        for (Ping ping : inFlight) {
            // With a repeated id, the oldest ping not yet written takes the stamp.
            if (ping.id == id && ping.writtenNs < 0) {
                ping.writtenNs = elapsedNs;
                // The write stamp is copied onto every stimulus the ping carries.
                for (Stimulus stimulus : ping.bound) stimulus.probeWriteNs = elapsedNs;
                return;
            }
        }
    }

    /**
     * The client answered ping {@code id}. Returns false when the id matches
     * no in-flight ping. Older pings still in flight are settled lost.
     */
    public boolean answered(int id, long elapsedNs, long clientTick, long moves) {
        // The id is checked first so that an unknown answer leaves the queue untouched. Otherwise
        // the drain below would settle every in-flight ping as lost.
        boolean known = false;
        for (Ping ping : inFlight) {
            if (ping.id == id) {
                known = true;
                break;
            }
        }
        if (!known) return false;
        Ping ping;
        while (true) {
            ping = inFlight.pollFirst();
            if (ping == null) return true;
            if (ping.id == id) break;
            // Older pings settle as lost but pass this answer's time, tick and moves. Their
            // stimuli therefore get pongExact 0 rather than -1.
            lost++;
            finish(ping, false, elapsedNs, clientTick, moves);
        }
        // Every older ping is removed before a match, so later matches have higher txns and ackTxn
        // never decreases.
        ackTxn = ping.txn;
        ping.answered = true;
        finish(ping, true, elapsedNs, clientTick, moves);
        return true;
    }

    /** Classify a ping and its bound stimuli, then hand everything to the sink. */
    private void finish(Ping ping, boolean exact, long pongNs, long clientTick, long moves) {
        // A ping's own answer fields are filled only on an exact match. A ping lost to a newer
        // pong keeps -1.
        if (exact) {
            ping.pongNs = pongNs;
            ping.pongClientTick = clientTick;
            ping.pongMoves = moves;
        }
        out.ping(ping);
        for (Stimulus stimulus : ping.bound) {
            stimulus.pongNs = pongNs;
            // pongNs below zero means no answer arrived (overflow, reset or close). The stimulus
            // then gets -1 in every answer field, pongExact included.
            stimulus.pongClientTick = pongNs < 0 ? -1 : clientTick;
            stimulus.pongMoves = pongNs < 0 ? -1 : moves;
            stimulus.pongExact = pongNs < 0 ? -1 : (exact ? 1 : 0);
            out.stimulus(stimulus);
        }
    }

    /** Reset the per-tick extra allowance; call once per server tick. */
    public void tick() {
        extraThisTick = 0;
        // A claimed probe that was never queued is released at the next tick as well.
        probePending = false;
    }

    /** Flush in-flight pings as lost. */
    public void reset() {
        // Unbound stimuli and the counters are kept, so staged stimuli bind to the next ping
        // queued after a reset.
        while (!inFlight.isEmpty()) {
            lost++;
            finish(inFlight.pollFirst(), false, -1, -1, -1);
        }
        requested.clear();
        probePending = false;
    }

    /** Settle everything still open. */
    public void close() {
        // In-flight pings settle first, then the stimuli that never reached a ping are pushed and
        // counted as unprobed.
        reset();
        for (Stimulus stimulus : unbound) {
            unprobed++;
            out.stimulus(stimulus);
        }
        unbound = new ArrayList<>();
    }

    public int inFlight() { return inFlight.size(); }
    public int unboundCount() { return unbound.size(); }
    public long unprobed() { return unprobed; }
    public long extraSent() { return extraSent; }
    public long lost() { return lost; }
}
