/*
 * Checks ConfigTree over a hand-built map: dotted paths, integer rung keys reached through text
 * paths, keys holding null, and section views. LinkedHashMaps fix the key order that the keys
 * check relies on.
 */
package italy.mlsac.net.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ConfigTreeTest {

    private static ConfigTree tree() {
        // Rung keys are Integers, yet the text path penalties.actions.2 still finds them.
        Map<Object, Object> rungs = new LinkedHashMap<>();
        rungs.put(1, "kick {PLAYER}");
        rungs.put(2, "ban {PLAYER}");
        Map<String, Object> detection = new LinkedHashMap<>();
        detection.put("api-key", "k");
        // A key present with a null value, which stands for a key written without a value.
        detection.put("blank", null);
        detection.put("regions", List.of("spawn"));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("detection", detection);
        root.put("penalties", Map.of("actions", rungs));
        root.put("debug", true);
        return ConfigTree.of(root);
    }

    @Test
    void dottedPathsReachNestedValuesAndRungKeysReadAsText() {
        ConfigTree tree = tree();
        assertEquals(Optional.of("k"), tree.value("detection.api-key"));
        assertEquals(Optional.of("ban {PLAYER}"), tree.value("penalties.actions.2"));
        // a path running through a scalar, or past the end, finds nothing
        assertEquals(Optional.empty(), tree.value("debug.x"));
        assertEquals(Optional.empty(), tree.value("detection.missing"));
    }

    @Test
    void containsCountsAKeyWrittenWithoutAValue() {
        ConfigTree tree = tree();
        assertTrue(tree.contains("detection.blank"));
        // contains is true for this key while value is empty, so the two calls together tell a
        // blank key from a missing one.
        assertEquals(Optional.empty(), tree.value("detection.blank"));
        assertFalse(tree.contains("debug.x"));
        assertTrue(tree.contains("debug"));
    }

    @Test
    void sectionsAreViewsOfMapsOnly() {
        ConfigTree tree = tree();
        ConfigTree detection = tree.section("detection").orElseThrow();
        assertEquals(Optional.of("k"), detection.value("api-key"));
        // Keys come back in insertion order, and the blank key is included.
        assertEquals(List.of("api-key", "blank", "regions"), List.copyOf(detection.keys()));
        // debug holds a boolean, so no section is made from it.
        assertEquals(Optional.empty(), tree.section("debug"));
    }
}
