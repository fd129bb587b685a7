package italy.mlsac.net.backend;

import java.util.Objects;
import java.util.Optional;

/**
 * What became of a submitted window.
 */
public sealed interface PredictOutcome {

    /**
     * The request was answered and {@code verdicts} verdicts were delivered to the listener.
     */
    record Completed(int verdicts) implements PredictOutcome {
    }

    /**
     * The request was never sent.
     */
    record Refused(RefusalReason reason) implements PredictOutcome {
    }

    /**
     * The request was dropped before it could be answered.
     */
    record Dropped() implements PredictOutcome {
    }

    /**
     * The request failed; a backend decline additionally carries its code.
     */
    record Failed(String reason, Optional<String> declineCode) implements PredictOutcome {

        /**
         * Only the Optional itself must be non-null. The reason is not checked.
         */
        public Failed {
            Objects.requireNonNull(declineCode, "declineCode");
        }

        public Failed(String reason) {
            this(reason, Optional.empty());
        }

        /**
         * A failure where the backend named a decline code.
         */
        public static Failed declined(String reason, String code) {
            // Optional.of throws NullPointerException for a null code.
            return new Failed(reason, Optional.of(code));
        }

        public boolean declinedByBackend() {
            return declineCode.isPresent();
        }

        @Override
        public String toString() {
            // declineCode is left out of the text.
            return "Failed[reason=" + reason + "]";
        }
    }

    /**
     * The reasons a Refused outcome can carry, meaning the request was never sent.
     */
    enum RefusalReason {
        NOT_INITIALIZED, NOT_CONNECTED, STASIS, QUOTA, BACKEND_FAULT
    }
}
