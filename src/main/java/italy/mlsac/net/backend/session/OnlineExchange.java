/*
 * Posts the server's status body to /online on each scheduler run and reacts to the answer.
 * Success forwards any inter-server events in the reply and clears the server-error and quota
 * modes, a quota status enters quota mode, and backend faults go to degraded handling against the
 * contacted endpoint. When /online answers 404 or 405, the same body bytes are resent to
 * /reportstats on the same endpoint. That legacy answer is handled alike, except that its 404 goes
 * to not-found handling.
 */
package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.json.JsonObject;

import java.util.Optional;

/**
 * Reports the server's status on {@code /online}. A 404 or 405 there falls
 * back to the legacy {@code /reportstats} endpoint with the same body; a 404
 * on {@code /reportstats} goes to the normal not-found handling.
 */
final class OnlineExchange {

    private final BackendContext context;
    private final ConnectionState state;
    private final DegradedModes degraded;

    OnlineExchange(BackendContext context, ConnectionState state, DegradedModes degraded) {
        this.context = context;
        this.state = state;
        this.degraded = degraded;
    }

    /** Run by the scheduler, against the current endpoint. */
    void run() {
        if (state.stopping()) {
            return;
        }
        // Captured before posting so the fallback and every degraded report name the endpoint the
        // request went to, even if the session switches meanwhile.
        Endpoint target = state.current();
        // Built once; the fallback reuses this array, so /reportstats carries the same session
        // key, player count and client distribution as the /online attempt.
        byte[] body = context.bodies().status(context.identity(), state.sessionKey(),
                context.connectedPlayers().getAsInt(), context.clients().get());
        context.post(target, "online", true, body)
                .whenComplete((reply, error) -> {
                    if (state.stopping()) {
                        return;
                    }
                    if (error != null) {
                        degraded.networkFailure("online", target);
                        return;
                    }
                    handleOnline(reply, target, body);
                });
    }

    private void handleOnline(HttpReply reply, Endpoint target, byte[] body) {
        degraded.answered();
        java.util.Optional<JsonObject> json = LenientJson.object(reply.text());
        json.ifPresent(context.replies()::warnings);

        StatusClass status = StatusClass.of(reply.status());
        switch (status) {
            case SUCCESS -> {
                // Only a successful /online reply is searched for inter-server events; the
                // /reportstats path never forwards them.
                json.ifPresent(context.replies()::interServerEvents);
                degraded.clearServerErrorAndQuota();
            }
            // The fallback starts only from inside this callback, so each run tries /online first
            // and reaches /reportstats only after /online has answered.
            case NO_SUCH_ENDPOINT, METHOD_NOT_ALLOWED -> sendLegacyStats(target, body);
            case QUOTA -> degraded.quotaExceeded();
            case BACKEND_FAULT -> degraded.backendFault("online HTTP " + reply.status(), target);
            default -> { }
        }
    }

    /**
     * Sends the same status body to the legacy {@code /reportstats} endpoint.
     */
    private void sendLegacyStats(Endpoint target, byte[] body) {
        context.post(target, "reportstats", /*withKey=*/true, body)
                .whenComplete((reply, error) -> {
                    if (state.stopping()) {
                        return;
                    }
                    if (error != null) {
                        degraded.networkFailure("reportstats", target);
                        return;
                    }
                    degraded.answered();
                    LenientJson.object(reply.text()).ifPresent(context.replies()::warnings);
                    switch (StatusClass.of(reply.status())) {
                        case SUCCESS -> degraded.clearServerErrorAndQuota();
                        // No further fallback: a 404 on the legacy endpoint too goes to not-found
                        // handling with the captured target.
                        case NO_SUCH_ENDPOINT -> degraded.notFound("reportstats HTTP 404", target);
                        case QUOTA -> degraded.quotaExceeded();
                        case BACKEND_FAULT -> degraded.backendFault(
                                "reportstats HTTP " + reply.status(), target);
                        default -> { }
                    }
                });
    }
}
