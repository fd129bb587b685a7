/*
 * Emits JSON structural tokens with no whitespace: brackets as given, a comma before each item
 * except the first, and a bare colon after names; depth and emptiness are ignored.
 */
package italy.mlsac.net.json;

/** Compact single-line JSON layout. */
final class CompactLayout implements JsonLayout {

    @Override
    public void open(StringBuilder out, char bracket, int depth, boolean empty) {
        out.append(bracket);
    }

    @Override
    public void separator(StringBuilder out, int depth, boolean first) {
        if (!first) {
            out.append(',');
        }
    }

    @Override
    public void nameSeparator(StringBuilder out) {
        out.append(':');
    }

    @Override
    public void close(StringBuilder out, char bracket, int depth, boolean empty) {
        out.append(bracket);
    }
}
