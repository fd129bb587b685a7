package italy.mlsac.net.backend.wire;

import italy.mlsac.net.backend.request.BackendBodies;
import italy.mlsac.net.backend.request.RequestIdentity;
import italy.mlsac.net.backend.request.WindowSubmission;

import java.util.List;
import java.util.Optional;

/**
 * The plain wire: the window is sent as built, narrowed to the plain width,
 * under payload version 4 and with no extra headers.
 */
public record PlainWire() implements UltraWire {

    /** The plain payload version. */
    private static final int VERSION = 4;

    @Override
    public int version() {
        // Version 4 sets this wire apart from the scrambled versions 5 and 6.
        return VERSION;
    }

    @Override
    public PredictRequest request(
            final BackendBodies bodies,
            final RequestIdentity identity,
            final Optional<String> session,
            final WindowSubmission window) {
        final byte[] json = bodies.predict(identity, session, UltraPayload.narrowed(window));
        // There are no extra headers, and this wire never gzips, so no Content-Encoding is sent.
        return new PredictRequest(VERSION, json, List.of());
    }
}
