/*
 * Lays out JSON with each item on its own line, indented two spaces per level, and a space after
 * each colon.
 */
package italy.mlsac.net.json;

/** Human-readable pretty-printed JSON layout. */
final class PrettyLayout implements JsonLayout {

    @Override
    public void open(StringBuilder out, char bracket, int depth, boolean empty) {
        out.append(bracket);
    }

    @Override
    public void separator(StringBuilder out, int depth, boolean first) {
        if (!first) {
            out.append(',');
        }
        // Items sit one level deeper than their container, so items of a depth 0 container get two
        // spaces.
        newLine(out, depth + 1);
    }

    @Override
    public void nameSeparator(StringBuilder out) {
        out.append(": ");
    }

    @Override
    public void close(StringBuilder out, char bracket, int depth, boolean empty) {
        // An empty container prints as {} or [] because no item started a new line.
        if (!empty) {
            newLine(out, depth);
        }
        out.append(bracket);
    }

    /** Starts a new line and pads it with two spaces per depth level. */
    private static void newLine(StringBuilder out, int depth) {
        out.append('\n');
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
    }
}
