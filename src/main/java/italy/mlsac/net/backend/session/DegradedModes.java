package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;

import java.util.OptionalLong;

/**
 * The session's abnormal states: server-error windows, quota stasis, dead sessions, and losing
 * contact. Endpoint failover belongs to {@link EndpointFailover}.
 */
final class DegradedModes {

    /** How long the server error state lasts. */
    static final long SERVER_ERROR_MILLIS = 60_000L;

    /** How many consecutive network failures declare the connection lost. */
    static final int LOST_AFTER_FAILURES = 3;

    private final BackendContext context;

    private final ConnectionState state;

    private final KeepAliveJobs jobs;

    private final ReconnectPlanner planner;

    private final EndpointFailover failover;

    DegradedModes(
            BackendContext context, ConnectionState state, KeepAliveJobs jobs,
            ReconnectPlanner planner, EndpointFailover failover) {
        this.context = context;
        this.state = state;
        this.jobs = jobs;
        this.planner = planner;
        this.failover = failover;
    }

    /** Any answer at all resets the consecutive-failure count, whatever the status was. */
    void answered() {
        state.recordAnswer();
    }

    /** A failed call with no answer at all: count the failures and, at 3, declare the loss. */
    void networkFailure(String where, Endpoint target) {
        // Failover is tried with a no-op follow-up. The failure is still counted whatever the
        // failover does.
        if (failover.eligible(target)) {
            failover.start(FailoverTrigger.NETWORK, where + " network failure", () -> {
            });
        }
        int failures = state.noteTransportFault();
        // markDisconnected() returns true for one caller only. The jobs are therefore cancelled
        // and the loss logged once per outage, even as failures keep arriving.
        if (failures >= LOST_AFTER_FAILURES && state.markDisconnected()) {
            jobs.cancel(KeepAliveJobs.Job.HEARTBEAT, KeepAliveJobs.Job.ONLINE, KeepAliveJobs.Job.POLL);
            context.console().connectionLost(where);
            planner.request();
        }
    }

    /** A transport failure that stays out of the lost-connection count (logged at debug only). */
    void uncountedTransportFailure(String where, Endpoint target) {
        // Never counted, so these failures alone never declare the connection lost.
        context.console().debug(where + " transport failure");
        if (failover.eligible(target)) {
            failover.start(FailoverTrigger.NETWORK, where + " network failure", () -> {
            });
        }
    }

    /** The called path does not exist on {@code target}; a failed failover enters the server error state. */
    void notFound(String reason, Endpoint target) {
        if (failover.eligible(target)) {
            // Without failover eligibility, a missing path changes no state.
            failover.start(FailoverTrigger.NO_SUCH_ENDPOINT, reason, this::enterServerErrorWithoutReconnect);
        }
    }

    /** A backend-side error started or extended the server error window. */
    void backendFault(String reason, Endpoint target) {
        if (failover.eligible(target)) {
            // While failover handles it, the window is entered only if the failover fails, and no
            // reconnect is requested.
            failover.start(FailoverTrigger.BACKEND_FAULT, reason, this::enterServerErrorWithoutReconnect);
            return;
        }
        // A fault arriving after shutdown must not reopen the window that shutdown cleared.
        if (state.stopping()) {
            return;
        }
        // Only a fresh window logs. Later faults extend it silently, but each one still requests a
        // reconnect.
        if (state.enterServerError(context.clock().wallMillis("http.error_enter"))) {
            context.console().serverErrorEntered(reason);
        }
        planner.request();
    }

    /** Whether the server error window is still active; lazily expires it here. */
    boolean serverErrorActive() {
        OptionalLong since = state.serverErrorSince();
        if (since.isEmpty()) {
            return false;
        }
        long now = context.clock().wallMillis("http.error_expiry");
        // Strictly greater: entered at 0, the window is still active at 60 000 and expires at 60
        // 001.
        if (now - since.getAsLong() > SERVER_ERROR_MILLIS) {
            if (state.clearServerError()) { // only the caller that actually clears it logs the expiry
                context.console().serverErrorExpired();
            }
            return false;
        }
        return true;
    }

    /** A successful reply proved the API healthy: server error, quota and stasis are cleared. */
    void clearServerErrorAndQuota() {
        if (state.clearServerError()) {
            context.console().debug("server error state cleared");
        }
        state.quotaExceeded(false);
        leaveStasis();
    }

    /** The request quota is spent: stop the keep-alive jobs and run only the stasis probe. */
    void quotaExceeded() {
        state.quotaExceeded(true);
        // Only the transition cancels the jobs and starts the probe, so repeated quota replies do
        // not restart it. CHECK stops too, so healthProbe asks for no re-dials during stasis.
        if (state.enterStasis()) {
            context.console().stasisEntered();
            jobs.cancel(KeepAliveJobs.Job.HEARTBEAT, KeepAliveJobs.Job.ONLINE, KeepAliveJobs.Job.POLL,
                    KeepAliveJobs.Job.CHECK);
            jobs.start(KeepAliveJobs.Job.STASIS_PROBE);
        }
    }

    /** Leaves stasis and restarts the keep-alive jobs. */
    void leaveStasis() {
        // Acts only on a real exit from stasis, so the jobs are not restarted twice.
        if (state.leaveStasis()) {
            context.console().stasisLeft();
            jobs.cancel(KeepAliveJobs.Job.STASIS_PROBE);
            jobs.start(KeepAliveJobs.Job.HEARTBEAT, KeepAliveJobs.Job.ONLINE, KeepAliveJobs.Job.POLL,
                    KeepAliveJobs.Job.CHECK);
        }
    }

    /**
     * The backend no longer knows this session: the keep-alive jobs stop, the session is forgotten,
     * and a reconnect opens a fresh one.
     */
    void sessionUnknown(PredictRoute rejected) {
        // Acts only when the rejection matches the live session and drops a live connection; stale
        // or repeated rejections do nothing.
        if (state.forgetSession(rejected)) {
            jobs.cancel(KeepAliveJobs.Job.HEARTBEAT, KeepAliveJobs.Job.ONLINE, KeepAliveJobs.Job.POLL);
            context.console().debug("the backend no longer knows this session, opening a new one");
            planner.request();
        }
    }

    /** Marks the connection as down without requesting a reconnect. */
    void markDisconnected() {
        // The result is ignored: no jobs are cancelled, nothing is logged and no reconnect
        // follows.
        state.markDisconnected();
    }

    /** Starts re-dialling a dropped session or a failed start. */
    void requestReconnect() {
        planner.request();
    }

    /** Enters the server error state after a failed failover, without requesting a reconnect. */
    private void enterServerErrorWithoutReconnect() {
        if (state.enterServerError(context.clock().wallMillis("http.error_enter"))) {
            context.console().serverErrorEntered("reserve endpoint failed too");
        }
    }
}
