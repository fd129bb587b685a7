// Stand-in for the Bukkit API type org.bukkit.potion.PotionEffectType (host program not available here).
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, SLOWNESS, JUMP_BOOST, LEVITATION, INVISIBILITY, BLINDNESS, SLOW_FALLING, ABSORPTION, RESISTANCE;

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) if (type.name().equalsIgnoreCase(name)) return type;
        return null;
    }
}
