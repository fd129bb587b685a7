// Stand-in for the Bukkit API type org.bukkit.entity.EntityType (host program not available here).
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.NamespacedKey;

public enum EntityType {
    PLAYER(0.6, 1.8), ITEM(0.25, 0.25), END_CRYSTAL(2.0, 2.0), ARROW(0.5, 0.5);

    private final double width;
    private final double height;

    EntityType(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
    public double width() { return width; }
    public double height() { return height; }
}
