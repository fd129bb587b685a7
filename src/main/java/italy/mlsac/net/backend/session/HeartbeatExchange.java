/*
 * Sends one heartbeat per scheduler run to whichever endpoint the session is on, after giving the
 * failover a chance to probe the primary. The target is read once and carried into the async
 * callback, so failures are reported against the endpoint actually contacted. Credential
 * rejections are logged and turn into a reconnect request, 404 and backend faults go to degraded
 * handling, and other statuses only surface warnings.
 */
package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpReply;

/**
 * The periodic heartbeat to the current endpoint. Each run also gives the
 * failover a chance to probe the primary.
 */
final class HeartbeatExchange {

    private final BackendContext context;
    private final ConnectionState state;
    private final DegradedModes degraded;
    private final EndpointFailover failover;

    HeartbeatExchange(BackendContext context, ConnectionState state, DegradedModes degraded,
                      EndpointFailover failover) {
        this.context = context;
        this.state = state;
        this.degraded = degraded;
        this.failover = failover;
    }

    /**
     * Run by the scheduler, always against the <em>current</em> endpoint.
     */
    void run() {
        if (state.stopping()) {
            return;
        }
        // Only starts the probe; any switch back to the primary happens in the failover's own
        // callbacks.
        failover.probePrimaryIfDue();
        Endpoint target = state.current();
        byte[] body = context.bodies().status(context.identity(), state.sessionKey(),
                context.connectedPlayers().getAsInt(), context.clients().get());
        context.post(target, "heartbeat", true, body)
                .whenComplete((reply, error) -> {
                    // Checked again because stopping may begin while the request is in flight, and
                    // a stopping session reports nothing.
                    if (state.stopping()) {
                        return;
                    }
                    if (error != null) {
                        degraded.networkFailure("heartbeat", target);
                        return;
                    }
                    handle(reply, target);
                });
    }

    private void handle(HttpReply reply, Endpoint target) {
        // Runs for every HTTP answer before the status is classified, so an error status still
        // counts as an answer, not a network failure.
        degraded.answered();
        LenientJson.object(reply.text()).ifPresent(context.replies()::warnings);

        switch (StatusClass.of(reply.status())) {
            case AUTH -> {
                context.console().authFailure("heartbeat HTTP " + reply.status());
                // Unlike the other heartbeat statuses, credential rejection leads to a reconnect
                // request rather than endpoint-scoped degraded handling.
                degraded.requestReconnect();
            }
            case NO_SUCH_ENDPOINT -> degraded.notFound("heartbeat HTTP 404", target);
            case BACKEND_FAULT -> degraded.backendFault("heartbeat HTTP " + reply.status(), target);
            default -> { }
        }
    }
}
