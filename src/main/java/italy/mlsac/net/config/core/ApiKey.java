package italy.mlsac.net.config.core;

import java.util.Locale;
import java.util.Objects;

/**
 * The credential for the backend. It overrides {@link #toString()}, so a stray interpolation cannot
 * leak the key.
 */
public record ApiKey(String value) {
    /** The value the shipped example file carries; a reminder to paste a real key, not a credential. */
    public static final String PLACEHOLDER = "your-api-key";

    /**
     * Creates the credential.
     *
     * @param value The key text; must not be null.
     */
    public ApiKey { Objects.requireNonNull(value, "value"); }

    /** Whether the operator has pasted a real key rather than leaving the example placeholder. */
    public boolean configured() {
        // Trims and lower-cases before comparing, so " YOUR-API-KEY " still counts as the
        // placeholder.
        return !value.isBlank() && !PLACEHOLDER.equals(value.trim().toLowerCase(Locale.ROOT));
    }

    /** A log-safe description that never exposes the key itself. */
    public String describe() {
        if (value.isBlank()) {
            return "not set";
        }
        // Blank was handled above, so a false here means the placeholder.
        return configured() ? "set" : "default placeholder";
    }

    /**
     * The generated record toString would print the value itself.
     */
    @Override
    public String toString() { return "ApiKey[" + describe() + "]"; }
}
