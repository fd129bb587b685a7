// Stand-in for the Bukkit API type org.bukkit.attribute.Attribute (host program not available here): player attributes with vanilla base values.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public enum Attribute {
    ATTACK_SPEED("attack_speed", 4.0), JUMP_STRENGTH("jump_strength", 0.42),
    ENTITY_INTERACTION_RANGE("entity_interaction_range", 3.0), BLOCK_INTERACTION_RANGE("block_interaction_range", 4.5);

    private final String key;
    private final double base;

    Attribute(String key, double base) {
        this.key = key;
        this.base = base;
    }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(key); }
    public double defaultValue() { return base; }
}
