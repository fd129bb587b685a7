package italy.mlsac.net.backend.wire;

import italy.mlsac.net.backend.request.BackendBodies;
import italy.mlsac.net.backend.request.RequestIdentity;
import italy.mlsac.net.backend.request.WindowSubmission;

import java.util.Optional;

/**
 * The body an ultra backend expects, either plain or scrambled.
 */
public sealed interface UltraWire permits PlainWire, ScrambledWire {

    /** The wire version this strategy speaks. */
    int version();

    /** Assembles the request body for one window submission. */
    PredictRequest request(
            BackendBodies bodies,
            RequestIdentity identity,
            Optional<String> session,
            WindowSubmission submission
    );

    /** The wire used when the backend offers none. */
    UltraWire PLAIN = new PlainWire();
}
