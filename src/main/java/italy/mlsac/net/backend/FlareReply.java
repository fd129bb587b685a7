package italy.mlsac.net.backend;

/**
 * The backend's answer to one detection bundle: a FLARE score, or a reason none is coming.
 */
public sealed interface FlareReply {

    /**
     * Code string tied to a disabled FLARE scorer.
     */
    String DISABLED_CODE = "FLARE_DISABLED";

    /**
     * A score, with the model that produced it.
     */
    record Scored(double probability, String kind, double threshold, String model, String modelVersion)
            implements FlareReply {
    }

    /**
     * The backend declined, with its status and code.
     */
    record Disabled(int status, String code) implements FlareReply {
    }

    /** The request was rate limited. */
    record Limited() implements FlareReply {
    }

    /** No answer could be obtained. */
    record Unavailable(String reason) implements FlareReply {
    }

    /** The answer could not be used. */
    record Failed(String reason) implements FlareReply {
    }
}
