package italy.mlsac.net.backend.dossier;

import italy.mlsac.net.json.JsonObject;

/**
 * Outcome of one dossier lookup.
 */
public sealed interface DossierReply permits DossierReply.Found, DossierReply.Refused, DossierReply.Unavailable,
        DossierReply.Busy {

    /**
     * Refused is tested against these two statuses. Any other refused status is neither throttled
     * nor bad input.
     */
    int TOO_MANY = 429;
    int BAD_INPUT = 400;

    /** A successful lookup with its JSON data. */
    record Found(JsonObject data) implements DossierReply {
    }

    /**
     * The lookup was refused.
     *
     * @param status the HTTP status
     * @param code the error-code string, for callers that care about specifics
     */
    record Refused(int status, String code) implements DossierReply {

        /**
         * True only for an exact 429 status.
         */
        public boolean throttled() {
            return status == TOO_MANY;
        }

        public boolean badInput() {
            return status == BAD_INPUT;
        }
    }

    /** The dossier service is not available. */
    record Unavailable() implements DossierReply {
    }

    /** Refused locally because another lookup is already in flight. */
    record Busy() implements DossierReply {
    }
}
