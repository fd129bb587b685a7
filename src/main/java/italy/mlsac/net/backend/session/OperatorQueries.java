package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.LatencyResult;
import italy.mlsac.net.backend.TodayStats;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.json.JsonNumber;
import italy.mlsac.net.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Backend round-trips for operator commands, delegated out so the session's
 * command surface stays thin.
 */
final class OperatorQueries {

    /**
     * For example, replies of 40, fail, 55, fail and 38 ms give the values 40, 0, 55, 0 and 38.
     * How zeros are weighed is left to LatencyResult.
     */
    static final int LATENCY_PROBES = 5;

    private final BackendContext context;
    private final ConnectionState state;

    OperatorQueries(BackendContext context, ConnectionState state) {
        this.context = context;
        this.state = state;
    }

    /**
     * Sends {@link #LATENCY_PROBES} heartbeats and keeps the time each reply
     * reports in its header. Failed probes contribute {@code 0}. The returned
     * stage completes once all probes have landed.
     */
    CompletableFuture<LatencyResult> probeLatency() {
        List<CompletableFuture<Long>> probes = new ArrayList<>();
        // All probes are sent before any is awaited, so they overlap rather than run in sequence.
        for (int i = 0; i < LATENCY_PROBES; i++) {
            // a fresh body for each probe
            byte[] body = context.bodies().status(context.identity(), state.sessionKey(),
                    context.connectedPlayers().getAsInt());
            // The endpoint is read per probe, so a switch during the loop can split probes between
            // endpoints.
            probes.add(context.post(state.current(), "heartbeat", /*withKey=*/true, body)
                    .handle((reply, error) -> error == null && reply.success()
                            ? reply.headerMillis() : 0L));
        }
        return CompletableFuture.allOf(probes.toArray(CompletableFuture[]::new))
                .thenApply(ignored -> LatencyResult.of(
                        probes.stream().map(CompletableFuture::join).toList(),
                        LATENCY_PROBES));
    }

    /**
     * Today's request quota and total detections from {@code stats/today}. A
     * missing requests object or detection count leaves the whole result
     * empty, like any other unreadable answer.
     */
    CompletableFuture<Optional<TodayStats>> todayStats() {
        return context.post(state.current(), "stats/today", /*withKey=*/true,
                        context.bodies().emptyObject())
                .handle((reply, error) -> error == null ? parse(reply) : Optional.empty());
    }

    private static Optional<TodayStats> parse(HttpReply reply) {
        // A non-2xx status gives empty, and its error code is not kept.
        if (!reply.success()) {
            return Optional.empty();
        }
        return LenientJson.object(reply.text())
                .filter(root -> root.bool("success").orElse(false))
                .flatMap(OperatorQueries::toStats);
    }

    private static Optional<TodayStats> toStats(JsonObject root) {
        Optional<JsonObject> requests = root.object("requests");
        Optional<Long> detections = number(root, "detections");
        if (requests.isEmpty() || detections.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new TodayStats(
                root.string("date").orElse(""),
                number(requests.get(), "used").orElse(0L),
                number(requests.get(), "limit").orElse(0L),
                number(requests.get(), "remaining").orElse(0L),
                detections.get()));
    }

    private static Optional<Long> number(JsonObject object, String name) {
        // Rounded through double to the nearest long, e.g. 12.5 becomes 13. Values beyond 2^53
        // lose precision.
        return object.number(name).map(JsonNumber::doubleValue).map(Math::round);
    }
}
