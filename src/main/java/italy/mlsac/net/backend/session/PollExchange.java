/*
 * Drains the inter-server event queue by posting a poll body to events/poll on the current
 * endpoint. On success, any events in the reply go to the reply inspector. A run does nothing when
 * stopping, disconnected, holding an empty session key, in server-error mode, or when the poll
 * slot is already claimed. The slot is released in the callback, so a request still in flight
 * makes later runs return early.
 */
package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.json.JsonObject;

import java.util.Optional;

/**
 * Draining the interserver event queue. The single-slot poll claim keeps two
 * drains from running at once should a round trip outlast the interval.
 */
final class PollExchange {

    private final BackendContext context;
    private final ConnectionState state;
    private final DegradedModes degraded;

    PollExchange(BackendContext context, ConnectionState state, DegradedModes degraded) {
        this.context = context;
        this.state = state;
        this.degraded = degraded;
    }

    void run() {
        // The claim is tested last, so the slot is taken only when every other condition allows a
        // poll and an early return never leaves it held.
        if (state.stopping() || !state.connected() || state.sessionKey().isEmpty()
                || degraded.serverErrorActive() || !state.claimPoll()) {
            return;
        }
        Endpoint target = state.current();
        byte[] body = context.bodies().poll(context.identity(), state.sessionKey());
        context.post(target, "events/poll", /*withKey=*/true, body)
                .whenComplete((reply, error) -> {
                    // The release sits in finally so the slot frees on every path, including the
                    // stopping and transport-error returns and a throw from handle.
                    try {
                        if (state.stopping()) {
                            return;
                        }
                        if (error != null) {
                            degraded.networkFailure("interserver-poll", target);
                            return;
                        }
                        handle(reply, target);
                    } finally {
                        state.releasePoll();
                    }
                });
    }

    private void handle(HttpReply reply, Endpoint target) {
        degraded.answered();
        java.util.Optional<JsonObject> json = LenientJson.object(reply.text());
        json.ifPresent(context.replies()::warnings);

        switch (StatusClass.of(reply.status())) {
            case SUCCESS -> json.ifPresent(context.replies()::interServerEvents);
            case NO_SUCH_ENDPOINT -> degraded.notFound("events/poll HTTP 404", target);
            // 405 is ignored
            case METHOD_NOT_ALLOWED -> { }
            // Here credential rejection only marks the session disconnected; unlike the heartbeat,
            // no reconnect is requested from this path.
            case AUTH -> degraded.markDisconnected();
            // any other status is only logged for debugging
            default -> context.console().debug("events/poll HTTP " + reply.status());
        }
    }
}
