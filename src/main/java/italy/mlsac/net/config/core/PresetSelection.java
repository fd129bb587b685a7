package italy.mlsac.net.config.core;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The desired preset profile as written by the operator. An empty value means {@link PresetMode#AUTO
 * automatic}, a sentinel such as {@code local} means {@link PresetMode#DISABLED no preset}, and any other
 * valid name is {@link PresetMode#NAMED named}.
 *
 * @param mode           What outcome was requested.
 * @param configuredName The validated written name; empty in automatic mode.
 */
public record PresetSelection(PresetMode mode, String configuredName) {
    /** One to 32 characters of letters, digits, underscore and hyphen - the accepted name grammar. */
    public static final Pattern VALID_NAME = Pattern.compile("^[A-Za-z0-9_-]{1,32}$");

    /** Operator-written values that mean "apply no preset", accepted as aliases for disabled. */
    private static final Set<String> SENTINELS = Set.of("none", "off", "local", "disabled");

    /** @return the ordinary unconfigured state. */
    public static PresetSelection auto() {
        // The empty name keeps both bodyValue() and queryName() empty.
        return new PresetSelection(PresetMode.AUTO, "");
    }

    /**
     * Parses an operator-written selection.
     *
     * <p>Returns a result with a warning rather than throwing: a rejected name is reported and the
     * selection falls back to {@link #auto automatic}.</p>
     *
     * @param raw the written value, possibly blank, possibly a sentinel
     * @return the selection, plus a warning when the written name was not accepted
     */
    public static ParsedSelection parse(String raw) {
        // Null is read as blank, so it means automatic with no warning; surrounding spaces are
        // trimmed before matching.
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            return new ParsedSelection(auto(), Optional.empty());
        }
        // A rejected name never throws: "my preset" or a 33-character name gives automatic plus a
        // warning.
        if (!VALID_NAME.matcher(value).matches()) {
            return new ParsedSelection(auto(), Optional.of("preset name '" + value + "' ignored: allowed are "
                    + "1 to 32 characters from A-Z, a-z, 0-9, _ and -; the local configuration stays active"));
        }
        // Sentinels are matched case-insensitively only after passing the grammar, so "OFF"
        // disables yet keeps "OFF" as the written name.
        PresetMode resolved = SENTINELS.contains(value.toLowerCase(Locale.ROOT))
                ? PresetMode.DISABLED : PresetMode.NAMED;
        return new ParsedSelection(new PresetSelection(resolved, value), Optional.empty());
    }

    /**
     * @return the written name, or empty when no name was written
     */
    public Optional<String> bodyValue() {
        // Present in both named and disabled mode, unlike queryName.
        return configuredName.isEmpty() ? Optional.empty() : Optional.of(configuredName);
    }

    /**
     * @return the profile name for a query; present only in {@link PresetMode#NAMED named} mode
     */
    public Optional<String> queryName() {
        // A sentinel name is never returned here.
        return mode == PresetMode.NAMED ? Optional.of(configuredName) : Optional.empty();
    }

    /**
     * @param selection the resolved selection, always usable
     * @param warning   present when the written name was rejected and automatic selection was used
     */
    public record ParsedSelection(PresetSelection selection, Optional<String> warning) {
    }
}
