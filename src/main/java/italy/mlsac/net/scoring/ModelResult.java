package italy.mlsac.net.scoring;

import java.util.Locale;

/**
 * One stored prediction: the id of the model that produced it and the
 * probability.
 */
public record ModelResult(String model, double probability) {
    /** The id stored when the answer's model id is absent or blank. */
    public static final String UNKNOWN_MODEL = "unknown";

    /** Trims and lower-cases a model id; absent or blank becomes {@link #UNKNOWN_MODEL}. */
    public static String normaliseModel(String model) {
        // "  Fast " becomes "fast"; null or all blanks becomes "unknown".
        String raw = model == null ? "" : model.trim().toLowerCase(Locale.ROOT);
        return raw.isEmpty() ? UNKNOWN_MODEL : raw;
    }
}
