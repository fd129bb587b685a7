package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;

/**
 * Switches the session to the reserve endpoint on trouble, and periodically
 * probes the primary to switch back once it answers again.
 */
final class EndpointFailover {

    /** How often the primary is probed while running on the reserve. */
    static final long PRIMARY_PROBE_INTERVAL_MILLIS = 300_000L;

    private final BackendContext context;
    private final ConnectionState state;
    private final SessionOpener opener;

    EndpointFailover(BackendContext context, ConnectionState state, SessionOpener opener) {
        this.context = context;
        this.state = state;
        this.opener = opener;
    }

    /**
     * Worth switching only for trouble on the primary, while the session is
     * still on the primary, not stopping, and the reserve is a distinct server.
     */
    boolean eligible(Endpoint target) {
        // Trouble on the reserve never triggers a switch, and a reserve that is not distinct would
        // just reopen the same server.
        return target == Endpoint.PRIMARY
                && context.address().reserveDistinct()
                && !state.stopping()
                && state.current() == Endpoint.PRIMARY;
    }

    /**
     * Open a session on the reserve; at most one switch runs at a time.
     *
     * @param onReserveFailed run when the reserve cannot be opened and the
     *        trigger enters the error state in that case
     */
    void start(FailoverTrigger trigger, String reason, Runnable onReserveFailed) {
        // This guard is shared with the switch back. A trigger that arrives while a switch runs is
        // dropped, not queued.
        if (!state.beginFailover()) {
            return;
        }
        String primary = context.address().primary();
        String reserve = context.address().base(Endpoint.RESERVE);
        opener.openOn(Endpoint.RESERVE).whenComplete((outcome, error) -> {
            try {
                // A result that lands during shutdown is discarded. The finally still releases the
                // guard.
                if (state.stopping()) {
                    return;
                }
                if (outcome instanceof OpenOutcome.Opened opened) {
                    // The new key and wire are installed before the switch is logged and the probe
                    // clock starts.
                    state.switched(Endpoint.RESERVE, opened.sessionKey(), opened.wire());
                    // remember when the primary was left, for the probe schedule
                    state.notePrimaryLeft(
                            context.clock().wallMillis("http.failover"));
                    context.console().switchedToReserve(reserve, primary, reason);
                    return;
                }
                // the reserve could not be opened either
                String why = outcome instanceof OpenOutcome.Rejected rejected
                        ? rejected.reason() : String.valueOf(error);
                context.console().reserveFailed(reserve, why);
                // Only NO_SUCH_ENDPOINT and BACKEND_FAULT enter the error state. A network failure
                // on both endpoints does not.
                if (trigger.entersErrorStateWhenReserveFails()) {
                    onReserveFailed.run();
                }
            } finally {
                // Released on every path, including a throwing callback, so later switches are
                // never blocked for good.
                state.endFailover();
            }
        });
    }

    /**
     * When a probe is due, send a heartbeat to the primary; a successful answer
     * opens a fresh session there.
     */
    void probePrimaryIfDue() {
        long now = context.clock().wallMillis("http.primary_probe");
        // Whether a probe is due is decided against a 300,000 ms (five minute) interval.
        if (!state.primaryProbeDue(now, PRIMARY_PROBE_INTERVAL_MILLIS)) {
            return;
        }
        byte[] body = context.bodies().status(context.identity(), state.sessionKey(),
                context.connectedPlayers().getAsInt());
        // Sent to the primary explicitly, even though the session currently runs on the reserve.
        context.post(Endpoint.PRIMARY, "heartbeat", true, body)
                .whenComplete((reply, error) -> {
                    if (error != null || !reply.success() || state.stopping()) {
                        return; // primary still unusable — stay on the reserve
                    }
                    reopenPrimary();
                });
    }

    private void reopenPrimary() {
        // Shares the guard with start, so a switch back can never overlap a switch to the reserve.
        if (!state.beginFailover()) {
            return;
        }
        opener.openOn(Endpoint.PRIMARY).whenComplete((outcome, error) -> {
            try {
                // A failed or late reopen changes nothing, and the session stays on the reserve.
                if (outcome instanceof OpenOutcome.Opened opened && !state.stopping()) {
                    state.switched(Endpoint.PRIMARY, opened.sessionKey(), opened.wire());
                    context.console().backToPrimary(context.address().primary());
                }
            } finally {
                state.endFailover();
            }
        });
    }
}
