package italy.mlsac.net.alerting;

import java.util.Locale;
import java.util.Optional;

/**
 * A remote flag ready for chat formatting. Its strings are cleaned of control
 * characters and bounded in length because they come from another server.
 */
public record RemoteServerFlag(
        String type,
        String model,
        String action,
        String hostLabel,
        String playerNick,
        int offenceLevel,
        double probability,
        double buffer) {

    private static final String REPORT = "report";

    /** The flag the event represents, or empty when the event is a report. */
    public static Optional<RemoteServerFlag> from(RemoteEvent event) {
        // Defaults are applied before the report check, so a missing action inherits the type and
        // is checked with it.
        String type = clean(event.type(), 24).orElse("alert");
        String model = clean(event.model(), 32).orElse("unknown");
        String action = clean(event.action(), 48).orElse(type);
        // A report marker anywhere in type, model or action, in any case, drops the whole event. A
        // model named "reportx" is dropped too.
        if (event.carriesReportFields()
                || mentionsReport(type)
                || mentionsReport(model)
                || mentionsReport(action)) {
            return Optional.empty();
        }
        return Optional.of(new RemoteServerFlag(
                type,
                model,
                action,
                clean(event.hostLabel(), 32).orElse("unknown"),
                clean(event.playerNick(), 32).orElse("Unknown"),
                (int) Math.round(event.offenceLevel().isPresent()
                        ? event.offenceLevel().getAsDouble()
                        : event.vl().orElse(0)),
                event.probability(),
                event.buffer()));
    }

    private static Optional<String> clean(Optional<String> value, int length) {
        // Truncation happens before trimming, so leading spaces count toward the limit. An
        // all-blank value becomes absent and takes the default.
        return value.map(text -> withoutControls(text, length).trim())
                .filter(text -> !text.isEmpty());
    }

    /** Removes control characters and stops once {@code limit} characters are kept. */
    private static String withoutControls(String value, int limit) {
        StringBuilder clean = new StringBuilder(Math.min(value.length(), limit));
        for (int i = 0; i < value.length() && clean.length() < limit; i++) {
            char c = value.charAt(i);
            // Tabs and line breaks fall below the space character, so they are dropped as well.
            if (c >= ' ' && c != 0x7F) {
                clean.append(c);
            }
        }
        return clean.toString();
    }

    /** Case-insensitive check for the report marker. */
    private static boolean mentionsReport(String value) {
        return value.toLowerCase(Locale.ROOT).contains(REPORT);
    }
}
