package italy.mlsac.net.messages;

import italy.mlsac.net.text.LanguageId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** The bundled message files, one per language.
 *
 *  <p>Values keep their structure. A key nested under sections is
 *  looked up with a dotted path, and a message stored as a list of
 *  lines is returned whole.</p>
 */
public final class BundledTexts {

    private final Map<LanguageId, Map<String, Object>> files;

    public BundledTexts(Map<LanguageId, Map<String, Object>> files) {
        // The outer map is a fresh copy, but each inner map is only a read-only view, so later
        // changes to a caller's entry map still show through here.
        Map<LanguageId, Map<String, Object>> copy = new EnumMap<>(LanguageId.class);
        files.forEach((language, entries) ->
                copy.put(language, Collections.unmodifiableMap(entries)));
        this.files = Collections.unmodifiableMap(copy);
    }

    /** Texts with nothing bundled. */
    public static BundledTexts empty() {
        return new BundledTexts(Map.of());
    }

    /** A single-line text, if present. */
    public Optional<String> text(LanguageId language, String key) {
        // Top level only: a dotted key is not walked, and a list or section value gives empty. An
        // unbundled language is read as an empty file.
        Object value = files.getOrDefault(language, Map.of()).get(key);
        return value instanceof String text ? Optional.of(text) : Optional.empty();
    }

    /** A multi-line text, if present. */
    public Optional<List<String>> lines(LanguageId language, String key) {
        return node(language, key).flatMap(BundledTexts::asLines);
    }

    /** Any value stored under a dotted path. */
    public Optional<Object> node(LanguageId language, String dottedPath) {
        Object current = files.getOrDefault(language, Map.of());
        // Each dot goes one level down, so "a.b" reads key "b" inside section "a".
        for (String part : dottedPath.split("\\.")) {
            // A path that runs through a plain value, such as "a.b" where "a" is a string, finds
            // nothing.
            if (!(current instanceof Map<?, ?> map)) {
                return Optional.empty();
            }
            current = map.get(part);
            if (current == null) {
                return Optional.empty();
            }
        }
        return Optional.of(current);
    }

    /** A single-line text stored under a dotted path, if present. */
    public Optional<String> nodeText(LanguageId language, String dottedPath) {
        return node(language, dottedPath)
                .filter(String.class::isInstance)
                .map(String.class::cast);
    }

    private static Optional<List<String>> asLines(Object value) {
        if (value instanceof List<?> list) {
            List<String> lines = new ArrayList<>(list.size());
            // Each element becomes text; a number 3 becomes "3" and null becomes "null".
            list.forEach(line -> lines.add(String.valueOf(line)));
            // The returned list cannot be modified.
            return Optional.of(List.copyOf(lines));
        }
        return Optional.empty();
    }
}
