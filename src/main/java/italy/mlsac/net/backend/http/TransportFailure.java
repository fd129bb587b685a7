package italy.mlsac.net.backend.http;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletionException;

/** A send that produced no reply. Carries its {@link FailureKind} so callers need not parse text. */
public final class TransportFailure extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final FailureKind kind;

    public TransportFailure(FailureKind kind, String message, Throwable cause) {
        super(message, cause);
        // kind is never null, so callers can switch on it directly.
        this.kind = Objects.requireNonNull(kind, "kind");
    }

    /** @return why the send failed. */
    public FailureKind kind() {
        return kind;
    }

    /**
     * Unwraps {@link CompletionException} layers and returns the root if it is a
     * {@link TransportFailure}.
     *
     * @param error the throwable observed at a pipeline stage
     * @return the unwrapped failure, or empty when the root is not a {@link TransportFailure}.
     */
    public static Optional<TransportFailure> unwrap(Throwable error) {
        Throwable current = error;
        // The loop stops at a CompletionException that has no cause, and that wrapper is then not
        // a TransportFailure.
        while (current instanceof CompletionException && current.getCause() != null) {
            current = current.getCause();
        }
        // Only the root is checked. A TransportFailure nested under another exception type yields
        // empty.
        return current instanceof TransportFailure failure ? Optional.of(failure) : Optional.empty();
    }

    /**
     * Returns the unwrapped {@link TransportFailure}, or wraps the throwable as a
     * {@link FailureKind#OTHER} failure.
     *
     * @param error throwable to unwrap or wrap.
     * @return the transport failure.
     */
    public static TransportFailure of(Throwable error) {
        // A null error gives an OTHER failure with message "null" and no cause.
        return unwrap(error).orElseGet(() -> new TransportFailure(FailureKind.OTHER, String.valueOf(error), error));
    }
}
