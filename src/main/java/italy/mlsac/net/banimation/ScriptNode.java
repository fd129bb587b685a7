/*
 * Wraps one map of parsed yaml and reads keys with a fallback. Each typed getter checks the stored
 * value with instanceof and returns the fallback when the key is missing or holds another type, so
 * a malformed script gets defaults instead of an exception. Nested maps and lists of maps come
 * back as new nodes over the same objects.
 */
package italy.mlsac.net.banimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** A reading of the yaml that falls back instead of failing on a wrong type. */
final class ScriptNode
{
    private final Map<?, ?> values;

    ScriptNode(Map<?, ?> values)
    {
        this.values = values;
    }

    int integer(String path, int fallback)
    {
        // Any Number is accepted and narrowed, so 2.9 read as an integer gives 2, while a quoted
        // "5" is a String and gives the fallback.
        return values.get(path) instanceof Number number ? number.intValue() : fallback;
    }

    double decimal(String path, double fallback)
    {
        return values.get(path) instanceof Number number ? number.doubleValue() : fallback;
    }

    float single(String path, float fallback)
    {
        return values.get(path) instanceof Number number ? number.floatValue() : fallback;
    }

    boolean flag(String path, boolean fallback)
    {
        return values.get(path) instanceof Boolean value ? value : fallback;
    }

    String text(String path, String fallback)
    {
        Object value = values.get(path);
        // Unlike the typed getters, this accepts any non-null value and turns it into text, so a
        // yaml number 7 reads as "7".
        return value == null ? fallback : String.valueOf(value);
    }

    boolean has(String path)
    {
        return values.containsKey(path);
    }

    Optional<ScriptNode> child(String path)
    {
        return values.get(path) instanceof Map<?, ?> map ? Optional.of(new ScriptNode(map)) : Optional.empty();
    }

    List<ScriptNode> children(String path)
    {
        List<ScriptNode> result = new ArrayList<>();
        // Elements that are not maps are dropped silently, and a missing or non-list key gives an
        // empty list, never null.
        if(values.get(path) instanceof List<?> list)
            for(Object element : list)
                if(element instanceof Map<?, ?> map)
                    result.add(new ScriptNode(map));
        return result;
    }

    List<Integer> integers(String path)
    {
        List<Integer> result = new ArrayList<>();
        if(values.get(path) instanceof List<?> list)
            for(Object element : list)
                if(element instanceof Number number)
                    result.add(number.intValue());
        return result;
    }
}
