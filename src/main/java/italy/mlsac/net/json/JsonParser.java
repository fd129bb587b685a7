package italy.mlsac.net.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Strict JSON reader (RFC 8259); numbers keep their literal text, members their order. */
public final class JsonParser {
    /** Deeper nesting is refused instead of exhausting the stack. */
    private static final int MAX_DEPTH = 256;

    private final String text;
    private int pos;

    private JsonParser(String text) {
        this.text = text;
    }

    /** Parses a whole document that must be a single JSON object. */
    public static JsonObject parseObject(String text) throws JsonSyntaxException {
        JsonParser parser = new JsonParser(text);
        parser.skipSpace();
        if (parser.peek() != '{') {
            throw parser.error("Expected an object");
        }
        JsonValue value = parser.value(0);
        parser.skipSpace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected text after the object");
        }
        return (JsonObject) value;
    }

    private JsonValue value(int depth) throws JsonSyntaxException {
        if (depth > MAX_DEPTH) {
            throw error("Nesting too deep");
        }
        skipSpace();
        char c = peek();
        return switch (c) {
            case '{' -> object(depth);
            case '[' -> array(depth);
            case '"' -> new JsonString(string());
            case 't' -> word("true", JsonBoolean.of(true));
            case 'f' -> word("false", JsonBoolean.of(false));
            case 'n' -> word("null", JsonNull.INSTANCE);
            default -> {
                if (c == '-' || (c >= '0' && c <= '9')) {
                    yield number();
                }
                throw error("Unexpected token");
            }
        };
    }

    private JsonObject object(int depth) throws JsonSyntaxException {
        this.pos++;
        Map<String, JsonValue> members = new LinkedHashMap<>();
        skipSpace();
        if (peek() == '}') {
            this.pos++;
            return new JsonObject(members);
        }
        while (true) {
            skipSpace();
            if (peek() != '"') {
                throw error("Expected a member name");
            }
            String name = string();
            skipSpace();
            expect(':');
            members.put(name, value(depth + 1));
            skipSpace();
            if (peek() == '}') {
                this.pos++;
                return new JsonObject(members);
            }
            expect(',');
        }
    }

    private JsonArray array(int depth) throws JsonSyntaxException {
        this.pos++;
        List<JsonValue> elements = new ArrayList<>();
        skipSpace();
        if (peek() == ']') {
            this.pos++;
            return new JsonArray(elements);
        }
        while (true) {
            elements.add(value(depth + 1));
            skipSpace();
            if (peek() == ']') {
                this.pos++;
                return new JsonArray(elements);
            }
            expect(',');
        }
    }

    private String string() throws JsonSyntaxException {
        this.pos++;
        StringBuilder out = new StringBuilder();
        while (true) {
            if (this.pos >= this.text.length()) {
                throw error("Unterminated string");
            }
            char c = this.text.charAt(this.pos++);
            if (c == '"') {
                return out.toString();
            }
            if (c < 0x20) {
                throw error("Control character in string");
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char escape = this.pos < this.text.length() ? this.text.charAt(this.pos++) : 0;
            switch (escape) {
                case '"', '\\', '/' -> out.append(escape);
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'n' -> out.append('\n');
                case 'r' -> out.append('\r');
                case 't' -> out.append('\t');
                case 'u' -> out.append(hex4());
                default -> throw error("Bad escape");
            }
        }
    }

    private char hex4() throws JsonSyntaxException {
        if (this.pos + 4 > this.text.length()) {
            throw error("Bad unicode escape");
        }
        int code = 0;
        for (int i = 0; i < 4; i++) {
            int digit = Character.digit(this.text.charAt(this.pos++), 16);
            if (digit < 0) {
                throw error("Bad unicode escape");
            }
            code = code * 16 + digit;
        }
        return (char) code;
    }

    /** -?(0|[1-9]digits)(.digits)?([eE][+-]?digits)? kept as written. */
    private JsonNumber number() throws JsonSyntaxException {
        int start = this.pos;
        if (peek() == '-') {
            this.pos++;
        }
        if (peek() == '0') {
            this.pos++;
        } else if (digits() == 0) {
            throw error("Bad number");
        }
        if (peek() == '.') {
            this.pos++;
            if (digits() == 0) {
                throw error("Bad number");
            }
        }
        if (peek() == 'e' || peek() == 'E') {
            this.pos++;
            if (peek() == '+' || peek() == '-') {
                this.pos++;
            }
            if (digits() == 0) {
                throw error("Bad number");
            }
        }
        return new JsonNumber(this.text.substring(start, this.pos));
    }

    private int digits() {
        int start = this.pos;
        while (peek() >= '0' && peek() <= '9') {
            this.pos++;
        }
        return this.pos - start;
    }

    private JsonValue word(String word, JsonValue value) throws JsonSyntaxException {
        if (!this.text.startsWith(word, this.pos)) {
            throw error("Unexpected token");
        }
        this.pos += word.length();
        return value;
    }

    private void expect(char wanted) throws JsonSyntaxException {
        if (peek() != wanted) {
            throw error("Expected '" + wanted + "'");
        }
        this.pos++;
    }

    /** The current character, or 0 at the end of the input. */
    private char peek() {
        return this.pos < this.text.length() ? this.text.charAt(this.pos) : 0;
    }

    private void skipSpace() {
        while (this.pos < this.text.length()) {
            char c = this.text.charAt(this.pos);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return;
            }
            this.pos++;
        }
    }

    private JsonSyntaxException error(String message) {
        return new JsonSyntaxException(message, this.pos);
    }
}
