/*
 * Turns the interserverEvents array of a backend reply into InterServerAlert objects and publishes
 * each one on the event bus, skipping entries that are not objects. toAlert drops repeated ids and
 * report-like events. It then fills every field through text or number, each with a length cap or
 * a fallback. The seen-id set persists across replies, and firstSighting is synchronized on the
 * feed.
 */
package italy.mlsac.net.backend.notice;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.config.CleanText;
import italy.mlsac.net.json.JsonArray;
import italy.mlsac.net.json.JsonNumber;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonString;
import italy.mlsac.net.json.JsonValue;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

public final class InterServerFeed {

    /**
     * Once more than 512 ids are held the oldest is evicted, so an id seen again after 512 newer
     * ones is published again.
     */
    private static final int DEDUPE_WINDOW = 512;
    private static final List<String> REPORT_FIELDS = List.of("reporterName", "reporter", "reason");

    private final EventBus bus;
    private final Set<String> seenIds = new LinkedHashSet<>();

    public InterServerFeed(EventBus bus) {
        this.bus = bus;
    }

    public void accept(JsonObject reply) {
        Optional<JsonArray> events = reply.object("data").flatMap(data -> data.array("interserverEvents"));
        if (events.isEmpty()) {
            return;
        }
        for (JsonValue value : events.get().elements()) {
            if (value instanceof JsonObject event) {
                toAlert(event).ifPresent(bus::publish);
            }
        }
    }

    private Optional<InterServerAlert> toAlert(JsonObject event) {
        // The id has no length cap. An id that is missing or cleans to empty skips deduplication,
        // so such events are never dropped as repeats.
        String id = text(event, "id", Integer.MAX_VALUE, "");
        if (!id.isEmpty() && !firstSighting(id)) {
            return Optional.empty();
        }
        String type = text(event, "type", 24, "alert");
        String model = text(event, "model", 32, "unknown");
        // Defaults to the cleaned type, so an event with type warn and no action gets action warn.
        String action = text(event, "action", 48, type);
        if (isRetiredReport(event, type, model, action)) {
            return Optional.empty();
        }
        // violationLevel wins, and vl is read only when violationLevel is absent or not finite.
        // The result is then rounded, so 2.5 becomes 3, and when neither field is usable the level
        // is 0.
        return Optional.of(new InterServerAlert(
                id,
                type,
                text(event, "serverName", 32, "unknown"),
                text(event, "playerName", 32, "Unknown"),
                model,
                number(event, "probability").orElse(0.0),
                number(event, "buffer").orElse(0.0),
                (int) Math.round(number(event, "violationLevel").or(() -> number(event, "vl")).orElse(0.0)),
                action));
    }

    /**
     * Any reporter, reporterName or reason field marks the event as a report to drop. So does the
     * word report, in any casing, within type, model or action.
     */
    private static boolean isRetiredReport(JsonObject event, String type, String model, String action) {
        for (String field : REPORT_FIELDS) {
            if (event.has(field)) {
                return true;
            }
        }
        return containsReport(type) || containsReport(model) || containsReport(action);
    }

    private static boolean containsReport(String value) {
        return value.toLowerCase(Locale.ROOT).contains("report");
    }

    private synchronized boolean firstSighting(String id) {
        if (!seenIds.add(id)) {
            return false;
        }
        if (seenIds.size() > DEDUPE_WINDOW) {
            Iterator<String> oldest = seenIds.iterator();
            oldest.next();
            oldest.remove();
        }
        return true;
    }

    private static String text(JsonObject event, String field, int maxLength, String fallback) {
        Optional<JsonValue> value = event.get(field);
        if (value.isEmpty()) {
            return fallback;
        }
        if (value.get() instanceof JsonString string) {
            String cleaned = CleanText.of(string.value(), maxLength);
            return cleaned.isEmpty() ? fallback : cleaned;
        }
        // A number keeps its literal text with no length cap, so 42 becomes "42"; any other JSON
        // type yields the fallback.
        return value.filter(JsonNumber.class::isInstance)
                .map(v -> ((JsonNumber) v).literal())
                .orElse(fallback);
    }

    private static Optional<Double> number(JsonObject event, String field) {
        // NaN and infinities are filtered out so the caller's default applies.
        return event.number(field).map(JsonNumber::doubleValue).filter(Double::isFinite);
    }
}
