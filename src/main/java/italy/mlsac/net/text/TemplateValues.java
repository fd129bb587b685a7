package italy.mlsac.net.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An immutable set of placeholder replacements applied to a message
 * template; each {@link #and} returns a new instance.
 */
public final class TemplateValues {

	private static final TemplateValues NONE = new TemplateValues(List.of());

	private final List<Map.Entry<String, String>> replacements;

	private TemplateValues(List<Map.Entry<String, String>> replacements) {
		this.replacements = Collections.unmodifiableList(replacements);
	}

	public static TemplateValues none() {
		return NONE;
	}

	public static TemplateValues of(String placeholder, Object value) {
		return NONE.and(placeholder, value);
	}

	public TemplateValues and(String placeholder, Object value) {
		// The list is copied, so this instance, including the shared NONE, never changes.
		List<Map.Entry<String, String>> next = new ArrayList<>(replacements);
		// A null value becomes the text "null".
		next.add(Map.entry(placeholder, String.valueOf(value)));
		return new TemplateValues(next);
	}

	/** One supplied value answers several placeholder spellings. */
	public TemplateValues aliases(Object value, String... placeholders) {
		TemplateValues result = this;
		for (String placeholder : placeholders) {
			result = result.and(placeholder, value);
		}
		return result;
	}

	/** Applies the replacements in insertion order. */
	public String apply(String template) {
		String result = template;
		for (Map.Entry<String, String> replacement : replacements) {
			// The replacement is literal, not a regex. Later entries also see earlier output:
			// of("{a}", "{b}").and("{b}", "x") turns "{a}" into "x". With a duplicate placeholder
			// the first one wins, since its occurrences are already gone.
			result = result.replace(replacement.getKey(), replacement.getValue());
		}
		return result;
	}
}
