package italy.mlsac.net.preset;

import java.util.Optional;

/**
 * Why the detection preset could not be loaded — the {@code reason} of
 * {@code GET /api/v1/plugin/config}'s answer. Every backend value maps to
 * the constant of the same name.
 *
 * <p>{@link #NO_ENDPOINT} has no wire value: it stands for a backend without
 * the endpoint at all (it answers 404 or 405), not for an answer.
 */
public enum MissingReason {

    NO_PRESET("preset-missing-none"),

    MULTIPLE_PRESETS("preset-missing-multiple"),

    PRESET_NOT_FOUND("preset-missing-not-found"),

    /**
     * Several reasons share a detail key, so admins see the same explanation for them.
     */
    PRESET_INVALID("preset-missing-not-found"),

    NO_OWNER("preset-missing-none"),

    /** No usable configuration was delivered and no reason was given. */
    NOTHING_USABLE("preset-missing-none"),

    /** Remote config is disabled in the local configuration. */
    DISABLED("preset-missing-disabled"),

    /** The backend does not provide the endpoint. */
    NO_ENDPOINT("");

    /** The opening of every message, whatever the reason. */
    public static final String HEADLINE_KEY = "preset-missing";

    private final String detailKey;

    MissingReason(String detailKey) {
        this.detailKey = detailKey;
    }

    /** Maps a backend {@code reason}; unknown values count as a missing preset. */
    public static MissingReason fromBackend(String value) {
        // A reply with no reason, or an empty one, counts as nothing usable rather than as a
        // missing preset.
        if (value == null || value.isEmpty()) {
            return NOTHING_USABLE;
        }
        for (MissingReason known : values()) {
            // The match is exact and case-sensitive against the constant name: "MULTIPLE_PRESETS"
            // matches, while "multiple_presets" falls through to NO_PRESET.
            if (known.name().equals(value)) {
                return known;
            }
        }
        return NO_PRESET;
    }

    /** The message key that explains this reason; empty for {@link #NO_ENDPOINT}. */
    public Optional<String> detailKey() {
        // An empty key means no detail line, so the notice consists of the headline alone.
        return detailKey.isEmpty() ? Optional.empty() : Optional.of(detailKey);
    }

    /**
     * Whether someone should be told. A backend that does not know the
     * endpoint is not announced.
     */
    public boolean notifies() {
        return this != NO_ENDPOINT;
    }
}
