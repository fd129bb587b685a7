// Stand-in for the Bukkit API type org.bukkit.NamespacedKey (host program not available here).
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }
}
