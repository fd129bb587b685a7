package italy.mlsac.net.backend.session;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.HashMap;
import java.util.Map;

/** Writes the console lines for backend connection transitions. */
public final class BackendConsole {

    /** A repeated cause is warned about at most once in this window. */
    private static final long CAUSE_WINDOW_MILLIS = 10L * 60L * 1000L;

    private static final LogTopic TOPIC = LogTopic.BACKEND;

    private final PluginLog log;

    private final Clock clock;

    /**
     * Maps each cause text to the wall-clock millis of its last warning. It is guarded by its own
     * monitor, not this object's, so cause() never waits on the synchronized transition methods.
     */
    private final Map<String, Long> causeWarnings = new HashMap<>();

    /**
     * Set once the current outage has had its info-level "Reconnect" line. connected,
     * connectionLost and serverErrorEntered clear it, so each outage announces once.
     */
    private boolean reconnectAnnounced;

    public BackendConsole(PluginLog log, Clock clock) {
        this.log = log;
        this.clock = clock;
    }

    /** The plain logger, for lines that are not one of the fixed transitions below. */
    public PluginLog log() {
        return log;
    }

    /** The engine is about to connect to {@code base}. */
    public void connecting(String base) {
        log.debug(TOPIC, () -> "Connecting to " + base);
    }

    /** The configured address uses plain http:// - the traffic is unencrypted. */
    public void plaintextEndpoint(String base) {
        log.warn(TOPIC, base + " uses plain http:// - predictions, the API key and punish reports can"
                + " be read or changed in transit; use https://");
    }

    /** A session is open; this re-arms the one-shot reconnect announcement. */
    public synchronized void connected(String base, boolean reserve, boolean reconnect) {
        // Clearing the flag here lets the first reconnect of the next outage log at info again.
        reconnectAnnounced = false;
        String where = reserve ? base + " [backup address]" : base;
        log.info(TOPIC, (reconnect ? "Reconnected to " : "Connected to ") + where);
    }

    /** Every start-up try failed; reconnecting continues in the background. */
    public void startFailed(String base, String reason) {
        log.warn(TOPIC, "Cannot reach " + base + ": " + reason + ". Retrying in the background.");
    }

    /** The backend will not accept the configured API key. */
    public void authFailure(String reason) {
        log.error(TOPIC, "The backend refused the API key (" + reason
                + "); fix detection.api-key in config.yml");
    }

    /** The candidate did not answer; the reserve address is tried next. */
    public void tryingReserve(String candidate, String reason, String reserve) {
        log.warn(TOPIC, "No answer from " + candidate + " (" + reason + "), attempting " + reserve + " instead");
    }

    /** Consecutive network failures dropped the link; the caller (re)starts the re-dial. */
    public synchronized void connectionLost(String context) {
        reconnectAnnounced = false;
        log.warn(TOPIC, "Connection lost: 3 consecutive network failures, last: " + context);
    }

    /** A server-error answer opened the error-state window (entered once per window). */
    public synchronized void serverErrorEntered(String reason) {
        reconnectAnnounced = false;
        log.warn(TOPIC, "Entering server error state: " + reason);
    }

    /** The error-state window ran out on its own; detection may resume. */
    public void serverErrorExpired() {
        log.info(TOPIC, "Server error state expired");
    }

    /** The failover moved the traffic to the reserve address. */
    public void switchedToReserve(String reserve, String primary, String reason) {
        log.warn(TOPIC, "Switched to reserve " + reserve + " (" + primary + ": " + reason + ")");
    }

    /** The reserve address was tried and also failed. */
    public void reserveFailed(String reserve, String reason) {
        log.warn(TOPIC, "Backup address " + reserve + " is unavailable as well: " + reason);
    }

    /** The traffic went back to the primary address. */
    public void backToPrimary(String primary) {
        log.info(TOPIC, "Switched back to primary " + primary);
    }

    /** The quota was spent - the tariff must be upgraded before detection resumes. */
    public void stasisEntered() {
        log.warn(TOPIC, "Request limit reached - upgrade the tariff; entering stasis");
    }

    /** The backend answers again after stasis. */
    public void stasisLeft() {
        log.info(TOPIC, "API available again");
    }

    /**
     * The one "reconnect scheduled" line a lost session gets; further re-dials of the same outage
     * are single debug lines.
     */
    public synchronized void reconnectScheduled(long seconds, int attemptNumber) {
        String line = "Reconnect #" + attemptNumber + " in " + seconds + " s";
        // Only the first call of an outage logs at info. For example, attempts #1, #2 and #3 of
        // one outage give one info line and two debug lines.
        if (reconnectAnnounced) {
            log.debug(TOPIC, () -> line);
        } else {
            reconnectAnnounced = true;
            log.info(TOPIC, line);
        }
    }

    /** Logs {@code cause} at debug every time and as a warning at most once per cause per window. */
    public void cause(String cause) {
        log.debug(TOPIC, () -> cause);
        // This is wall time. If the clock steps back, now - last goes negative, which counts as
        // inside the window, so the warning is skipped.
        long now = clock.wallMillis("log.cause");
        synchronized (causeWarnings) {
            Long last = causeWarnings.get(cause);
            // Example: warned at 0 ms. A repeat at 599 999 ms is debug only; a repeat at 600 000
            // ms warns again.
            if (last != null && now - last < CAUSE_WINDOW_MILLIS) {
                return;
            }
            // Keeps the map small; forgetting old causes only allows an early repeat warning.
            if (causeWarnings.size() > 128) {
                causeWarnings.clear();
            }
            causeWarnings.put(cause, now);
        }
        // The warning is written outside the lock, so a slow logger does not hold up other callers
        // of cause().
        log.warn(TOPIC, cause);
    }

    /** A debug line under the backend topic. */
    public void debug(String line) {
        log.debug(TOPIC, () -> line);
    }
}
