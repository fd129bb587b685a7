package italy.mlsac.net.api;

import java.util.Locale;
import java.util.Optional;

/// Which model a caller asks the server to score a player with.
public enum ModelChoice {

    /// The server's configured default model.
    DEFAULT,
    PRO,
    MINI,
    ULTRA;

    /// The lower-case name of this choice.
    public String id() {
        // Locale.ROOT keeps the id independent of the default locale, for example under Turkish
        // casing rules.
        return name().toLowerCase(Locale.ROOT);
    }

    /// Reads a choice out of free text, ignoring case and surrounding whitespace.
    /// Anything that is null or not a known choice yields empty rather than throwing.
    public static Optional<ModelChoice> parse(String typed) {
        if (typed == null) return Optional.empty();
        // Example: " pro " becomes "PRO" and parses to PRO.
        var wanted = typed.trim().toUpperCase(Locale.ROOT);
        // Matches constant names exactly, so "default" parses to DEFAULT as well.
        for (var choice : values())
            if (choice.name().equals(wanted)) return Optional.of(choice);
        return Optional.empty();
    }
}
