/*
 * Checks SnakeYamlParser.parse. Map keys at every depth, including maps nested inside lists, come
 * out as strings. A document holding only a comment parses to an empty map. A top-level list or an
 * unclosed flow list throws YamlFormatException.
 */
package italy.mlsac.net.yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SnakeYamlParserTest {

    private final SnakeYamlParser parser = new SnakeYamlParser();

    @Test
    void mapKeysBecomeTextAtEveryDepth() throws YamlFormatException {
        // The integer keys 1, 2 and 3 come out as "1", "2" and "3", even inside the list under key
        // 2.
        Map<String, Object> map = parser.parse("penalties:\n  actions:\n    1: kick\n    2: [a, {3: b}]\n");
        assertEquals(Map.of("penalties", Map.of("actions", Map.of("1", "kick", "2", List.of("a", Map.of("3", "b"))))),
                map);
    }

    @Test
    void emptyDocumentIsAnEmptyMap() throws YamlFormatException {
        assertEquals(Map.of(), parser.parse("# only a comment\n"));
    }

    @Test
    void nonMappingOrMalformedTextIsAFormatError() {
        assertThrows(YamlFormatException.class, () -> parser.parse("- a\n- b\n"));
        assertThrows(YamlFormatException.class, () -> parser.parse("a: [1, 2\n"));
    }
}
