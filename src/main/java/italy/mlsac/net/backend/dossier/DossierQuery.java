package italy.mlsac.net.backend.dossier;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * One "plugin/dossier/{kind}" request: the {@link DossierKind screen} plus its query parameters.
 * Immutable.
 *
 * @param kind the screen
 * @param parameters the query parameters, in send order
 */
public record DossierQuery(DossierKind kind, Map<String, String> parameters) {

    public DossierQuery {
        // Copying into a LinkedHashMap keeps the caller's order, and wrapping it keeps later
        // changes to the argument out of this query. A null map throws here.
        parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
    }

    /** A parameterless query. */
    public static DossierQuery of(DossierKind kind) {
        return new DossierQuery(kind, Map.of());
    }

    /** Copy of this query with one more parameter; the value is stored as its string form. */
    public DossierQuery with(String name, Object value) {
        Map<String, String> next = new LinkedHashMap<>(parameters);
        // A repeated name replaces its value but keeps its first position. A null value is stored
        // as the text "null".
        next.put(name, String.valueOf(value));
        return new DossierQuery(kind, next);
    }

    /**
     * The relative path, e.g. {@code plugin/dossier/history?target=..&page=0}. Names and values are
     * URL-encoded as UTF-8; parameter order is insertion order.
     */
    public String path() {
        // With no parameters the joiner yields an empty string, so no bare '?' is appended.
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        // URLEncoder uses form encoding, so a space is sent as '+'.
        parameters.forEach((name, value) -> query.add(
                URLEncoder.encode(name, StandardCharsets.UTF_8) + '=' + URLEncoder.encode(value, StandardCharsets.UTF_8)));
        return "plugin/dossier/" + kind.path() + query;
    }
}
