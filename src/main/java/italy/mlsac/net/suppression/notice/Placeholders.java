/*
 * Maps "{NAME}" tokens to formatted values and replaces each token in a template, in the order the
 * names were first added.
 */
package italy.mlsac.net.suppression.notice;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Accumulates this line's values and fills one template. */
public final class Placeholders {

    private final Map<String, String> values = new LinkedHashMap<>();

    public Placeholders text(String name, String value) {
        // Adding the same name again overwrites its value but keeps its first position in the
        // order.
        values.put("{" + name + "}", value);
        return this;
    }

    public Placeholders integer(String name, int value) {
        return text(name, Integer.toString(value));
    }

    public Placeholders oneDecimal(String name, double value) {
        // Locale.ROOT always gives a dot as the decimal separator, so 7.46 becomes "7.5" and 0.5
        // with twoDecimals becomes "0.50".
        return text(name, String.format(Locale.ROOT, "%.1f", value));
    }

    public Placeholders twoDecimals(String name, double value) {
        return text(name, String.format(Locale.ROOT, "%.2f", value));
    }

    /** The template filled; the prefix is left for {@link StaffTemplate}. */
    public String applyTo(String template) {
        String result = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Replaces every occurrence of each token. A token with no entry stays in the text
            // unchanged.
            result = result.replace(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
