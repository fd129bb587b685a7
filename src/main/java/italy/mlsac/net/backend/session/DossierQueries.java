package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;
import italy.mlsac.net.backend.http.HttpCall;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.json.JsonObject;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * On-demand reads of a player's dossier. Read-only: {@link #ask} never
 * completes exceptionally, a contact failure reads as an unavailable dossier.
 */
final class DossierQueries {

    /**
     * Applied to each dossier read as the call's timeout and as its reply size cap (64 KiB).
     */
    static final Duration READ_TIMEOUT = Duration.ofSeconds(10);
    static final int MAX_REPLY_BYTES = 64 * 1024;

    private final BackendContext context;
    private final ConnectionState state;

    DossierQueries(BackendContext context, ConnectionState state) {
        this.context = context;
        this.state = state;
    }

    CompletableFuture<DossierReply> ask(DossierQuery query) {
        // A session that is not connected answers at once without a network call, so callers need
        // no connected check of their own.
        if (!state.connected()) {
            return CompletableFuture.completedFuture(new DossierReply.Unavailable());
        }
        HttpCall call = HttpCall.get(
                context.address().uri(state.current(), query.path()),
                context.headers().withKey(), READ_TIMEOUT, MAX_REPLY_BYTES);
        return context.transport().send(call)
                .handle((reply, error) -> error == null ? read(reply) : new DossierReply.Unavailable());
    }

    /**
     * Never a thrown error: an unreadable successful body is an unavailable
     * dossier, a failed status is a refusal with the backend's error code.
     */
    static DossierReply read(HttpReply reply) {
        // Parsed before the status check, because a refusal also takes its error code from the
        // body.
        Optional<JsonObject> root = LenientJson.object(reply.text());
        if (reply.success()) {
            // A 2xx body counts only with "success": true and a "data" object. A missing flag
            // reads as false.
            return root
                    .filter(r -> r.bool("success").orElse(false))
                    .flatMap(r -> r.object("data"))
                    .<DossierReply>map(DossierReply.Found::new)
                    .orElseGet(DossierReply.Unavailable::new);
        }
        // An unreadable or codeless error body gives an empty code, never null.
        String code = root.flatMap(r -> r.object("error"))
                .flatMap(e -> e.string("code")).orElse("");
        return new DossierReply.Refused(reply.status(), code);
    }
}
