// Stand-in for the Bukkit API type org.bukkit.Registry (host program not available here): only the attribute registry is asked for.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.attribute.Attribute;

public final class Registry<T> {
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>();

    static {
        for (Attribute attribute : Attribute.values()) ATTRIBUTE.entries.put(attribute.getKey(), attribute);
    }

    private final Map<NamespacedKey, T> entries = new HashMap<>();

    public T get(NamespacedKey key) { return entries.get(key); }
}
