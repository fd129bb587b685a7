package italy.mlsac.net.json;

/** JSON string escaping policy. */
public enum JsonEscaping {
    /** Escapes only JSON-required characters, control characters and the line and paragraph separators. */
    STANDARD(false),
    /** Additionally escapes markup-sensitive characters for HTML and JavaScript embedding. */
    HTML_SAFE(true);

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * U+2028 and U+2029 are legal inside JSON strings but end lines in older JavaScript, so both
     * policies escape them.
     */
    private static final char LINE_SEPARATOR = 0x2028;
    private static final char PARAGRAPH_SEPARATOR = 0x2029;

    private final boolean escapeMarkup;

    JsonEscaping(boolean escapeMarkup) {
        this.escapeMarkup = escapeMarkup;
    }

    void appendQuoted(StringBuilder out, String value) {
        out.append('"');
        // Start of the current run of verbatim characters; runs are copied in bulk instead of one
        // character at a time.
        int plainFrom = 0;
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (changes(c)) {
                out.append(value, plainFrom, i);
                appendChar(out, c);
                plainFrom = i + 1;
            }
        }
        // Copies the tail after the last escape; a value needing no escapes is appended in one
        // call.
        out.append(value, plainFrom, length);
        out.append('"');
    }

    /** Checks whether a character cannot be copied to the output verbatim. */
    private boolean changes(char c) {
        // JSON forbids raw characters below 0x20 inside strings.
        if (c < 0x20 || c == '"' || c == '\\') {
            return true;
        }
        if (c == LINE_SEPARATOR || c == PARAGRAPH_SEPARATOR) {
            return true;
        }
        return this.escapeMarkup && (c == '<' || c == '>' || c == '&' || c == '=' || c == '\'');
    }

    /** Appends a character that {@link #changes(char)} reported as needing escaping. */
    private void appendChar(StringBuilder out, char c) {
        switch (c) {
            case '"' -> out.append("\\\"");
            case '\\' -> out.append("\\\\");
            case '\b' -> out.append("\\b");
            case '\f' -> out.append("\\f");
            case '\n' -> out.append("\\n");
            case '\r' -> out.append("\\r");
            case '\t' -> out.append("\\t");
            // Reached only under HTML_SAFE, because changes() reports these characters only then.
            case '<', '>', '&', '=', '\'' -> appendMarkup(out, c);
            // Remaining cases are control characters without a short escape, such as 0x01, and the
            // two separators.
            default -> appendOther(out, c);
        }
    }

    /** Appends a markup-sensitive character, as a unicode escape when {@link #HTML_SAFE}. */
    private void appendMarkup(StringBuilder out, char c) {
        if (this.escapeMarkup) {
            appendUnicode(out, c);
        } else {
            out.append(c);
        }
    }

    /** Appends a character that requires unicode escaping on every escaping policy. */
    private static void appendOther(StringBuilder out, char c) {
        if (c < 0x20 || c == LINE_SEPARATOR || c == PARAGRAPH_SEPARATOR) {
            appendUnicode(out, c);
        } else {
            out.append(c);
        }
    }

    private static void appendUnicode(StringBuilder out, char c) {
        // Always four hex digits, from the high nibble down.
        out.append('\\').append('u')
                .append(HEX[(c >> 12) & 0x0F])
                .append(HEX[(c >> 8) & 0x0F])
                .append(HEX[(c >> 4) & 0x0F])
                .append(HEX[c & 0x0F]);
    }
}
