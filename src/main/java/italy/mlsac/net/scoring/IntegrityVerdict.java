package italy.mlsac.net.scoring;

import java.util.Locale;

/**
 * The synthetic verdict of the Integrity model, always at probability 1.0.
 */
public final class IntegrityVerdict {
    public static final String MODEL = "integrity";
    public static final String DISPLAY_NAME = "Bad packets";
    /** raw 1.0 by design — not a confidence score. */
    public static final double PROBABILITY = 1.0;

    private IntegrityVerdict() {
    }

    public static Verdict strike() {
        // Always carries MODEL exactly and probability 1.0.
        return new Verdict(MODEL, PROBABILITY);
    }

    /**
     * Whether this model name belongs to the Integrity model, compared
     * trimmed and case-folded.
     */
    public static boolean concerns(String model) {
        // " Integrity " and "INTEGRITY" both match; null never does.
        return model != null && MODEL.equals(model.trim().toLowerCase(Locale.ROOT));
    }
}
