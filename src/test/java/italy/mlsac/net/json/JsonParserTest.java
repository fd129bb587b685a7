package italy.mlsac.net.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class JsonParserTest {

    @Test
    void compactDocumentSurvivesParseAndWriteUnchanged() throws JsonSyntaxException {
        // member order, nesting, number spellings and escapes all come back as written
        String text = "{\"z\":1,\"a\":[true,false,null,-0.50,1e3,12345678901234567890],"
                + "\"o\":{\"s\":\"q\\\"\\\\\\né\"},\"e\":{},\"l\":[]}";
        assertEquals(text, JsonWriter.compact().write(JsonParser.parseObject(text)));
    }

    @Test
    void readsTypedMembersAndPlainValues() throws JsonSyntaxException {
        JsonObject root = JsonParser.parseObject(
                " {\"id\": 7, \"p\": 0.25, \"ok\": true, \"name\": \"A\\u0042\", \"data\": {\"list\": [1, \"x\"]}} ");
        assertEquals("AB", root.string("name").orElseThrow());
        // a member of another type reads as absent
        assertEquals(false, root.string("id").isPresent());
        assertEquals(Map.of("id", 7L, "p", 0.25, "ok", true, "name", "AB", "data", Map.of("list", List.of(1L, "x"))),
                root.toPlain());
    }

    @ParameterizedTest
    @ValueSource(strings = {"<html>", "{\"a\"}", "{\"a\":}", "{\"a\":1,}", "{\"a\":1} x", "{\"a\":01}", "{\"a\":1.}",
            "{\"a\":-}", "{\"a\":tru}", "{\"a\":\"\u0001\"}", "{\"a\":\"\\x\"}", "{\"a\":\"open}"})
    void malformedOrNonObjectInputIsASyntaxError(String text) {
        assertThrows(JsonSyntaxException.class, () -> JsonParser.parseObject(text));
    }

    @Test
    void hostileNestingIsASyntaxError() {
        String deep = "{\"a\":" + "[".repeat(100_000) + "]".repeat(100_000) + "}";
        assertThrows(JsonSyntaxException.class, () -> JsonParser.parseObject(deep));
    }
}
