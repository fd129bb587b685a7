package italy.mlsac.net.scoring;

import java.util.Objects;

/**
 * A verdict after screening: the model, its probability, its weight, the
 * display name and the {@link VerdictOrigin}.
 */
public record ScreenedVerdict(String model, double probability, VerdictWeight weight, String displayName,
                              VerdictOrigin origin) {

    /** A verdict from a model answer. */
    public ScreenedVerdict(String model, double probability, VerdictWeight weight, String displayName) {
        // Verdicts built without an origin count as model answers.
        this(model, probability, weight, displayName, VerdictOrigin.MODEL_ANSWER);
    }

    public ScreenedVerdict {
        // A null origin throws NullPointerException at construction.
        Objects.requireNonNull(origin, "origin");
    }

    /** A verdict that only alerts and does not count toward the buffer. */
    public boolean onlyAlert() {
        // DetectionFlow skips the count, bufferMoved and flagging for these verdicts.
        return weight == VerdictWeight.ALERT_ONLY;
    }
}
