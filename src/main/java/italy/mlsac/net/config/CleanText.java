package italy.mlsac.net.config;

/** Text from a config or a backend reply made safe to show: no control characters, trimmed, capped. */
public final class CleanText {

    private CleanText() {
    }

    /** May return "" (for example when the text held only control characters or spaces). */
    public static String of(String text, int maxLength) {
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Tabs and line breaks fall below the space character, so they are dropped as well.
            if (c >= ' ' && c != 0x7F) {
                clean.append(c);
            }
        }
        String trimmed = clean.toString().trim();
        return trimmed.length() > maxLength ? trimmed.substring(0, maxLength).trim() : trimmed;
    }
}
