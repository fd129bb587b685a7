/*
 * Builds a new map from the preset config in two passes. First, every root key other than general,
 * menus and messages is deep-copied unchanged. Then selected entries of those three roots are
 * moved to their new paths. Relocated values are merged into sections copied in the first pass, so
 * a preset's own punishments or detection section keeps its other keys. Keys under general that
 * are not listed for relocation are dropped.
 */
package italy.mlsac.net.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Translates a preset's configuration map into the layout the readers understand: {@code general.safe-name-check}
 * moves to {@code punishments.safe-name-check}, {@code general.holograms} to the top-level {@code holograms},
 * {@code general.modules.detection}/{@code menus}/{@code updates} become the {@code enabled} flag of the
 * matching section, and {@code menus} and {@code messages} live under {@code menu-layouts} and
 * {@code message-overrides}.
 */
public final class PresetLayout {
    private static final List<String> RELOCATED_ROOTS = List.of("general", "menus", "messages");

    public ConfigTree toEffective(Map<String, Object> presetConfig) {
        Map<String, Object> effective = new LinkedHashMap<>();
        // Keys outside the relocated roots are copied through unchanged.
        presetConfig.forEach((key, value) -> {
            if (!RELOCATED_ROOTS.contains(key)) {
                effective.put(key, deepCopy(value));
            }
        });
        Object general = presetConfig.get("general");
        if (general instanceof Map<?, ?> generalMap) {
            relocate(generalMap, "safe-name-check", effective, "punishments", "safe-name-check");
            // A null section writes holograms at the root, replacing any root holograms value
            // copied in the first pass.
            relocate(generalMap, "holograms", effective, null, "holograms");
            Object modules = generalMap.get("modules");
            if (modules instanceof Map<?, ?> moduleSections) {
                // For example general.modules.detection = false becomes detection.enabled = false
                // beside any keys the preset already has under detection.
                relocate(moduleSections, "detection", effective, "detection", "enabled");
                relocate(moduleSections, "menus", effective, "menus", "enabled");
                relocate(moduleSections, "updates", effective, "updates", "enabled");
            }
        }
        // containsKey rather than a type check, so the value is copied whatever its type,
        // including null.
        if (presetConfig.containsKey("menus")) {
            effective.put("menu-layouts", deepCopy(presetConfig.get("menus")));
        }
        if (presetConfig.containsKey("messages")) {
            effective.put("message-overrides", deepCopy(presetConfig.get("messages")));
        }
        return ConfigTree.of(effective);
    }

    private static void relocate(Map<?, ?> source, String sourceKey, Map<String, Object> target,
                                 String section, String targetKey) {
        // An absent key leaves the target untouched, but a key mapped to null is still written.
        if (!source.containsKey(sourceKey)) {
            return;
        }
        Object value = deepCopy(source.get(sourceKey));
        if (section == null) {
            target.put(targetKey, value);
            return;
        }
        Map<String, Object> sectionMap = sectionOf(target, section);
        sectionMap.put(targetKey, value);
    }

    private static Map<String, Object> sectionOf(Map<String, Object> target, String section) {
        Object existing = target.get(section);
        // Always installs a fresh map; a non-map value already at the section is discarded, so
        // punishments: true becomes a map holding only safe-name-check. Existing entries are
        // copied shallowly because they are already deep copies.
        Map<String, Object> sectionMap = new LinkedHashMap<>();
        if (existing instanceof Map<?, ?> map) {
            map.forEach((k, v) -> sectionMap.put(String.valueOf((Object) k), v));
        }
        target.put(section, sectionMap);
        return sectionMap;
    }

    private static Object deepCopy(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            // Keys pass through String.valueOf, so a YAML key 1 becomes "1" and a null key becomes
            // "null"; keys that collide after conversion keep the later value.
            map.forEach((k, v) -> copy.put(String.valueOf((Object) k), deepCopy(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            // Stream.toList returns an unmodifiable list; scalar values are shared, not copied.
            return list.stream().map(PresetLayout::deepCopy).toList();
        }
        return value;
    }
}
