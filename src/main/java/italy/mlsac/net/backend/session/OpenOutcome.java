package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.wire.UltraWire;

/**
 * What a {@link SessionOpener} reports back to the shared core: the opened
 * session, or a rejection.
 *
 * <p>A rejection that may fare better on the reserve endpoint has the
 * {@link RejectionKind#SWITCHABLE} kind; {@link RejectionKind#OTHER} covers
 * problems no endpoint would help with.
 */
public sealed interface OpenOutcome {

    /** The opener obtained a session key and built its wire. */
    record Opened(Endpoint endpoint, String sessionKey, UltraWire wire) implements OpenOutcome {
    }

    /**
     * @param kind how the core may react to the rejection
     * @param reason human-readable, for logs
     */
    record Rejected(RejectionKind kind, String reason) implements OpenOutcome {
    }

    /** What the shared core may do with a rejection. */
    enum RejectionKind {
        /** The backend rejected the credentials. */
        AUTH,
        /** The reserve endpoint may fare better. */
        SWITCHABLE,
        /** No endpoint would help. */
        OTHER
    }
}
