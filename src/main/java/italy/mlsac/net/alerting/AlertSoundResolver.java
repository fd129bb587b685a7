package italy.mlsac.net.alerting;

import italy.mlsac.net.logbook.WarnOnce;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Picks a working sound type for the alert broadcast. A configured value that
 * does not resolve degrades to the default with one warning instead of
 * throwing.
 *
 * <p>The configured value must be a short token of letters, digits, dots and
 * underscores before it is looked up in the catalog. The fallback is checked
 * as well; when it is missing too, alerts stay silent after a warning.
 */
public final class AlertSoundResolver {

    /** Accepted sound-name shape: 1 to 64 letters, digits, dots or underscores. */
    private static final Pattern ACCEPTED = Pattern.compile("^[A-Za-z0-9_.]{1,64}$");

    private final SoundCatalog catalog;
    private final WarnOnce warnings;

    public AlertSoundResolver(SoundCatalog catalog, WarnOnce warnings) {
        this.catalog = catalog;
        this.warnings = warnings;
    }

    /**
     * A resolvable sound type, or empty when neither the configured value nor
     * the default resolves.
     */
    public Optional<String> resolve(String requested) {
        // Null, a wrong shape or an unregistered name all take the fallback path. The shape test
        // runs first, so the catalog only ever sees short plain tokens.
        if (requested != null && ACCEPTED.matcher(requested).matches() && catalog.exists(requested)) {
            return Optional.of(requested);
        }
        // The warning key includes the requested value, so each different bad name has its own
        // key. A null request gives the key sound:null.
        warnings.warn("sound:" + requested, "[Alerts] Unknown alert sound '" + requested
                + "', using " + AlertSound.DEFAULT_TYPE);
        if (catalog.exists(AlertSound.DEFAULT_TYPE)) {
            return Optional.of(AlertSound.DEFAULT_TYPE);
        }
        warnings.warn("sound-default", "[Alerts] Fallback sound " + AlertSound.DEFAULT_TYPE
                + " is not available on this server; alerts play no sound");
        return Optional.empty();
    }
}
