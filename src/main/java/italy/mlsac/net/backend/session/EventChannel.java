package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.request.AlertReport;
import italy.mlsac.net.backend.request.PunishReport;
import italy.mlsac.net.backend.request.SuppressionReport;

/**
 * Sends alert, punish and suppression reports. Best-effort: a report that
 * cannot be sent is lost, nothing here retries or queues.
 */
final class EventChannel {

    private final BackendContext context;
    private final ConnectionState state;
    private final DegradedModes degraded;

    EventChannel(BackendContext context, ConnectionState state, DegradedModes degraded) {
        this.context = context;
        this.state = state;
        this.degraded = degraded;
    }

    void alert(AlertReport report) {
        if (allowed()) {
            send(context.bodies().alert(context.identity(), state.sessionKey(), report));
        }
    }

    void punish(PunishReport report) {
        if (allowed()) {
            send(context.bodies().punish(context.identity(), state.sessionKey(), report));
        }
    }

    void suppression(SuppressionReport report) {
        if (allowed()) {
            send(context.bodies().suppression(context.identity(), state.sessionKey(), report));
        }
    }

    /**
     * No body is built when there is nowhere to send to: stopping, not
     * connected, or in the server-error mode.
     */
    private boolean allowed() {
        return !state.stopping() && state.connected() && !degraded.serverErrorActive();
    }

    /**
     * The endpoint is captured before sending so the reply is attributed to the
     * endpoint it was sent to, even if the session switches meanwhile.
     */
    private void send(byte[] body) {
        Endpoint target = state.current();
        context.post(target, "events", /*withKey=*/true, body)
                .whenComplete((reply, error) -> {
                    // Replies that land after stop are dropped without touching the degraded
                    // state.
                    if (state.stopping()) {
                        return;
                    }
                    if (error != null) {
                        // Uses the uncounted variant here, whereas the heartbeat, online and poll
                        // exchanges report transport errors through networkFailure.
                        degraded.uncountedTransportFailure("events", target);
                        return;
                    }
                    handle(reply, target);
                });
    }

    private void handle(HttpReply reply, Endpoint target) {
        // Warnings are forwarded whatever the status, before it is classified.
        LenientJson.object(reply.text()).ifPresent(context.replies()::warnings);
        switch (StatusClass.of(reply.status())) {
            case NO_SUCH_ENDPOINT -> degraded.notFound("events HTTP 404", target);
            // An auth status only marks the session disconnected. Unlike the heartbeat, it
            // requests no reconnect.
            case AUTH -> degraded.markDisconnected();
            case BACKEND_FAULT -> degraded.backendFault("events HTTP " + reply.status(), target);
            // Success and any other status need nothing, and a lost report is never resent.
            default -> { }
        }
    }
}
