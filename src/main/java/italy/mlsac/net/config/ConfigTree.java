package italy.mlsac.net.config;

import italy.mlsac.net.config.local.ConfigTreeScalars;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A parsed YAML map read by dotted paths ({@code detection.api-key}). Keys are strings at every
 * depth, so a rung key written {@code 1:} is read as "1".
 */
public final class ConfigTree {
    private static final ConfigTree EMPTY = new ConfigTree(Map.of());

    private final Map<String, Object> root;

    private ConfigTree(Map<String, Object> root) {
        this.root = root;
    }

    public static ConfigTree empty() {
        return EMPTY;
    }

    @SuppressWarnings("unchecked")
    public static ConfigTree of(Map<?, ?> map) {
        return new ConfigTree((Map<String, Object>) ConfigTreeScalars.mutableCopy(map));
    }

    /** The value at the path (a scalar, a Map or a List); empty when absent or null. */
    public Optional<Object> value(String path) {
        Object current = this.root;
        for (String key : path.split("\\.", -1)) {
            if (!(current instanceof Map<?, ?> map)) {
                return Optional.empty();
            }
            current = map.get(key);
        }
        return Optional.ofNullable(current);
    }

    public boolean contains(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return this.root.containsKey(path);
        }
        // A key written with no value (null) still counts as present.
        return value(path.substring(0, dot)).filter(Map.class::isInstance)
                .map(parent -> ((Map<?, ?>) parent).containsKey(path.substring(dot + 1)))
                .orElse(false);
    }

    /** The map at the path as a tree; empty when absent or not a map. */
    public Optional<ConfigTree> section(String path) {
        return value(path).filter(Map.class::isInstance).map(map -> ConfigTree.of((Map<?, ?>) map));
    }

    /** The top-level keys in file order. */
    public Set<String> keys() {
        return Collections.unmodifiableSet(this.root.keySet());
    }

    public Map<String, Object> asMap() {
        return Collections.unmodifiableMap(this.root);
    }
}
