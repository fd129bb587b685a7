package italy.mlsac.net.backend.session;

import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonParser;
import italy.mlsac.net.json.JsonSyntaxException;

import java.util.Optional;

/**
 * Reads a backend reply without trusting that it <em>is</em> one — it may be a
 * gateway error page or plain text, for which a strict parser would throw.
 * Any body that is not a JSON object reads as {@link Optional#empty()}, and
 * the caller falls back on the HTTP code alone.
 */
public final class LenientJson {

    private LenientJson() {
    }

    /** Parses a reply body, or empty when it is not a JSON object. */
    public static Optional<JsonObject> object(String text) {
        // Null or blank bodies, such as an empty reply, are empty without calling the parser.
        if (text == null || text.isBlank()) {
            return Optional.empty();
        }
        try {
            // Only JsonSyntaxException is caught, and anything else the parser throws propagates.
            return Optional.of(JsonParser.parseObject(text.trim()));
        } catch (JsonSyntaxException notJson) {
            // an HTML gateway page or a bare string: not parseable, and that is fine
            return Optional.empty();
        }
    }
}
