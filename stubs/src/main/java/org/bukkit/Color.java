// Stand-in for the Bukkit API type org.bukkit.Color (host program not available here).
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static final Color WHITE = new Color(255, 255, 255);

    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }
}
