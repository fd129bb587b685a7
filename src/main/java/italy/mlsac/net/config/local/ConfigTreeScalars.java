package italy.mlsac.net.config.local;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What kind of parsed YAML value can be written back into the template text. */
public final class ConfigTreeScalars {

    private ConfigTreeScalars() {
    }

    /** A string, number or boolean. */
    public static boolean isScalar(final Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean;
    }

    /** A scalar, or a list or map made only of such values (written inline by {@link ConfigTemplate}). */
    public static boolean isTemplateValue(final Object value) {
        if (value instanceof List<?> list) {
            return list.stream().allMatch(ConfigTreeScalars::isTemplateValue);
        }
        if (value instanceof Map<?, ?> map) {
            return map.values().stream().allMatch(ConfigTreeScalars::isTemplateValue);
        }
        return isScalar(value);
    }

    /** A deep copy in LinkedHashMaps and ArrayLists, map keys turned into strings ("1" for a rung key 1). */
    public static Object mutableCopy(final Object value) {
        if (value instanceof Map<?, ?> map) {
            final Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((key, child) -> copy.put(String.valueOf((Object) key), mutableCopy(child)));
            return copy;
        }
        if (value instanceof List<?> list) {
            final List<Object> copy = new ArrayList<>(list.size());
            list.forEach(child -> copy.add(mutableCopy(child)));
            return copy;
        }
        return value;
    }
}
