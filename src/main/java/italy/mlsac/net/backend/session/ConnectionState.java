package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.BackendAddress;
import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.wire.UltraWire;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The engine's mutable facts, mostly behind one monitor; only tiny operations ever run inside it. */
public final class ConnectionState {

    /** At most one poll round trip may be on the wire. */
    private final AtomicBoolean pollInFlight = new AtomicBoolean();

    /** The predict calls currently on the wire. */
    private final AtomicInteger predictsInFlight = new AtomicInteger();

    private boolean connected;

    private String sessionKey;

    private UltraWire wire = UltraWire.PLAIN;

    private Endpoint current = Endpoint.PRIMARY;

    private boolean quotaExceeded;

    private boolean stasis;

    /**
     * -1 means there is no window. Any value of 0 or more is the wall-clock millis when the window
     * was last entered or extended.
     */
    private long serverErrorSince = -1L;

    /**
     * Reset by any answer, and by opened and switched.
     */
    private int networkFailures;

    /**
     * Reset by opened only; switched leaves it alone.
     */
    private int redialCount;

    private boolean reconnectScheduled;

    private boolean failoverInProgress;

    private boolean stopping;

    /**
     * Starts at 0. On the reserve, the first primaryProbeDue is therefore due at once, unless
     * notePrimaryLeft has set this.
     */
    private long lastPrimaryProbe;

    public synchronized boolean connected() {
        return connected;
    }

    public synchronized Optional<String> sessionKey() {
        return Optional.ofNullable(sessionKey);
    }

    public synchronized PredictRoute predictRoute() {
        return new PredictRoute(Optional.ofNullable(sessionKey), wire);
    }

    public synchronized Endpoint current() {
        return current;
    }

    public synchronized boolean quotaExceeded() {
        return quotaExceeded;
    }

    public synchronized boolean stasis() {
        return stasis;
    }

    public synchronized boolean stopping() {
        return stopping;
    }

    public synchronized OptionalLong serverErrorSince() {
        return serverErrorSince < 0 ? OptionalLong.empty() : OptionalLong.of(serverErrorSince);
    }

    /** A fresh handshake was accepted on {@code endpoint}. */
    public synchronized void opened(Endpoint endpoint, String session, UltraWire offered) {
        this.connected = true;
        this.current = endpoint;
        this.sessionKey = session;
        this.wire = offered;
        this.networkFailures = 0;
        // Server error and stasis are left as they are; a successful reply clears them through
        // DegradedModes.
        this.redialCount = 0;
    }

    /** A failover moved the fresh session to {@code endpoint} without a redial. */
    public synchronized void switched(Endpoint endpoint, String session, UltraWire offered) {
        this.current = endpoint;
        this.sessionKey = session;
        this.wire = offered;
        this.networkFailures = 0;
        // connected and redialCount are kept; only the address, session, wire and error window
        // change.
        this.serverErrorSince = -1L;
    }

    /**
     * Forgets the session if {@code rejected} still matches it, falling back to the plain wire;
     * true if this dropped a live connection.
     */
    public synchronized boolean forgetSession(PredictRoute rejected) {
        // A rejection from an older session or wire matches neither, so a late reply cannot drop a
        // newer session.
        if (wire != rejected.wire() || !rejected.sessionKey().equals(Optional.ofNullable(sessionKey))) {
            return false;
        }
        // The session key is cleared, the wire falls back and connected drops.
        sessionKey = null;
        wire = UltraWire.PLAIN;
        boolean was = connected;
        connected = false;
        return was;
    }

    /** Marks the connection as down; true if it was connected. */
    public synchronized boolean markDisconnected() {
        boolean was = connected;
        this.connected = false;
        return was;
    }

    /** Returns the new consecutive-failure count. */
    public synchronized int noteTransportFault() {
        return ++networkFailures;
    }

    public synchronized void recordAnswer() {
        networkFailures = 0;
    }

    /** Takes the next attempt number of this outage and advances the counter. */
    public synchronized int takeReconnectAttempt() {
        // Post-increment, so the first attempt of an outage is number 0.
        return redialCount++;
    }

    /**
     * Claims the right to schedule the next re-dial; a caller that gets {@code false} must not
     * schedule one, so at most one re-dial is pending.
     */
    public synchronized boolean claimReconnectSlot() {
        if (reconnectScheduled) {
            return false;
        }
        reconnectScheduled = true;
        return true;
    }

    /** Lets the next re-dial be scheduled. */
    public synchronized void releaseReconnectSlot() {
        reconnectScheduled = false;
    }

    /** Marks the API unusable from {@code since}; true when a fresh error window started here. */
    public synchronized boolean enterServerError(long since) {
        boolean freshWindow = serverErrorSince < 0;
        // Each call moves the start to since, so repeated faults extend the window. Only the first
        // call returns true.
        serverErrorSince = since;
        return freshWindow;
    }

    /** Clears the server error state; true when it was active. */
    public synchronized boolean clearServerError() {
        boolean wasActive = serverErrorSince >= 0;
        serverErrorSince = -1L;
        return wasActive;
    }

    public synchronized void quotaExceeded(boolean value) {
        this.quotaExceeded = value;
    }

    /** Latches a quota stop; true on the transition into stasis. */
    public synchronized boolean enterStasis() {
        boolean entered = !stasis;
        stasis = true;
        // Stasis always implies quotaExceeded; leaveStasis clears both.
        quotaExceeded = true;
        return entered;
    }

    /** Clears the quota stop; true on a real transition. */
    public synchronized boolean leaveStasis() {
        boolean left = stasis;
        stasis = false;
        quotaExceeded = false;
        return left;
    }

    /** Only one failover may run at a time; a second one while another is in progress is refused. */
    public synchronized boolean beginFailover() {
        if (failoverInProgress) {
            return false;
        }
        failoverInProgress = true;
        return true;
    }

    /** Releases the failover lock, whatever came of the switch. */
    public synchronized void endFailover() {
        failoverInProgress = false;
    }

    /** Whether a probe of the primary address is due at {@code now} while on the reserve; records it if so. */
    public synchronized boolean primaryProbeDue(long now, long intervalMillis) {
        // Due only while on the reserve. Example: interval 60 000, last probe at 10 000, so due
        // from 70 000 on.
        if (current == Endpoint.RESERVE && now - lastPrimaryProbe >= intervalMillis) {
            lastPrimaryProbe = now;
            return true;
        }
        return false;
    }

    /** Records {@code now} as the time the primary address was left. */
    public synchronized void notePrimaryLeft(long now) {
        lastPrimaryProbe = now;
    }

    public synchronized void shutdown() {
        // Nothing in this class sets stopping back to false.
        stopping = true;
        connected = false;
        sessionKey = null;
        wire = UltraWire.PLAIN;
        quotaExceeded = false;
        serverErrorSince = -1L;
        stasis = false;
    }

    /**
     * Lock-free. A caller that gets true must call releasePoll exactly once.
     */
    public boolean claimPoll() {
        return pollInFlight.compareAndSet(false, true);
    }

    public void releasePoll() {
        pollInFlight.set(false);
    }

    /** Claims one predict slot against the given ceiling; false when the ceiling is reached. */
    public boolean claimPredict(int limit) {
        // The compare-and-set retry means two callers never both take the last slot. Example:
        // limit 4 with 3 in flight admits exactly one more.
        while (true) {
            int current = predictsInFlight.get();
            if (current >= limit) {
                return false;
            }
            if (predictsInFlight.compareAndSet(current, current + 1)) {
                return true;
            }
        }
    }

    public void releasePredict() {
        // Pair this with a claimPredict that returned true only. Any other release makes the count
        // lower than the calls actually on the wire.
        predictsInFlight.decrementAndGet();
    }

    public synchronized BackendStatus snapshot(BackendAddress address) {
        ApiState api;
        // stasis outranks quota: entering it sets both flags, so the quota check must come second.
        if (stasis) {
            api = ApiState.STASIS;
        } else if (connected && !quotaExceeded && serverErrorSince < 0) {
            api = ApiState.CONNECTED;
        } else if (quotaExceeded) {
            api = ApiState.RATE_LIMITED;
        } else if (serverErrorSince >= 0) {
            api = ApiState.BACKEND_FAULT;
        } else {
            api = ApiState.DISCONNECTED;
        }
        return new BackendStatus(api, Optional.of(address.base(current)), current, connected, stasis);
    }
}
