package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.FlareReply;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.json.JsonNumber;
import italy.mlsac.net.json.JsonObject;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * One best-effort flare score: sends the body and maps the HTTP answer to a
 * {@link FlareReply}.
 */
final class FlareChannel {

    static final String PATH = "flare";

    private final BackendContext context;
    private final ConnectionState state;

    FlareChannel(BackendContext context, ConnectionState state) {
        this.context = context;
        this.state = state;
    }

    /**
     * A stopping or disconnected session never reaches the wire. Transport and
     * send failures become {@link FlareReply.Failed}, never an exception.
     */
    CompletableFuture<FlareReply> score(byte[] body) {
        // Unavailable rather than Failed, so a caller can tell "never sent" from "sent and
        // failed".
        if (state.stopping() || !state.connected()) {
            return CompletableFuture.completedFuture(new FlareReply.Unavailable("not connected"));
        }
        // Catches a RuntimeException thrown synchronously while the call is being made, before any
        // future exists, so score itself never throws.
        try {
            return context.post(state.current(), PATH, /*withKey=*/true, body)
                    .handle((reply, error) -> error != null
                            ? new FlareReply.Failed("transport: " + error.getClass().getSimpleName())
                            : read(reply));
        } catch (RuntimeException e) {
            return CompletableFuture.completedFuture(new FlareReply.Failed("send: " + e.getMessage()));
        }
    }

    /**
     * 200 becomes a score, 401/403/404/405 mean the feature is off, 429 means
     * rate limited, everything else is a failure. Nothing is mutated from here.
     */
    static FlareReply read(HttpReply reply) {
        int status = reply.status();
        java.util.Optional<JsonObject> answer = LenientJson.object(reply.text());

        if (status == 200) {
            // The probability must be finite and within [0, 1]. For example 1.2, NaN or a missing
            // field all give "bad answer".
            var probability = answer.flatMap(a -> a.number("probability"))
                    .map(JsonNumber::doubleValue)
                    .filter(p -> Double.isFinite(p) && p >= 0.0 && p <= 1.0);
            if (probability.isEmpty()
                    || answer.flatMap(a -> a.bool("success")).orElse(true) == Boolean.FALSE) {
                return new FlareReply.Failed("bad answer");
            }
            // The answer is present, since probability was read from it.
            JsonObject a = answer.get();
            return new FlareReply.Scored(
                    probability.get(),
                    a.string("kind").orElse(""),
                    a.number("threshold").map(JsonNumber::doubleValue).orElse(Double.NaN),
                    a.string("model").orElse("flare"),
                    a.string("modelVersion").orElse(""));
        }

        String code = answer.flatMap(a -> a.object("error"))
                .flatMap(e -> e.string("code")).orElse("");
        return switch (status) {
            case 401, 403, 404, 405 -> new FlareReply.Disabled(status, code);
            case 429 -> new FlareReply.Limited();
            // For example, 500 with code "busy" reads "HTTP 500 busy", and 500 with no code reads
            // "HTTP 500".
            default -> new FlareReply.Failed("HTTP " + status + (code.isEmpty() ? "" : " " + code));
        };
    }
}
