// Stand-in for the Bukkit API type org.bukkit.Material (host program not available here): only the materials the plug-in,
// its bundled menus and the stand-in's jobs name.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false, false), CAVE_AIR(false, false), VOID_AIR(false, false),
    STONE(true, true), DIRT(true, true), BEDROCK(true, true), OBSIDIAN(true, true),
    GLOWSTONE(true, true), RESPAWN_ANCHOR(true, true), BARRIER(true, true),
    WATER(false, false), LAVA(false, false), COBWEB(false, true), LADDER(false, true), VINE(false, true),
    SCAFFOLDING(false, true), BUBBLE_COLUMN(false, false), KELP(false, true), KELP_PLANT(false, false),
    SEAGRASS(false, true), TALL_SEAGRASS(false, false),
    BLACK_STAINED_GLASS_PANE(true, true), GREEN_STAINED_GLASS_PANE(true, true), LIME_STAINED_GLASS_PANE(true, true),
    ORANGE_STAINED_GLASS_PANE(true, true), RED_STAINED_GLASS_PANE(true, true), YELLOW_STAINED_GLASS_PANE(true, true),
    PLAYER_HEAD(true, true), SUNFLOWER(false, true),
    PAPER(false, true), BOOK(false, true), ARROW(false, true), COMPASS(false, true), CLOCK(false, true),
    SHIELD(false, true), END_CRYSTAL(false, true), TOTEM_OF_UNDYING(false, true), GOLDEN_APPLE(false, true),
    ENDER_PEARL(false, true),
    IRON_SWORD(false, true), DIAMOND_SWORD(false, true);

    private final boolean solid;
    private final boolean item;

    Material(boolean solid, boolean item) {
        this.solid = solid;
        this.item = item;
    }

    public boolean isSolid() { return solid; }
    public boolean isItem() { return item; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

    /**
     * Block data comes back for every constant, items such as PAPER included; Bukkit rejects a
     * material that is not a block with IllegalArgumentException.
     */
    public BlockData createBlockData() {
        return this == RESPAWN_ANCHOR ? new standin.server.SimpleBlockData.Anchor() : new standin.server.SimpleBlockData(this);
    }

    /** Matches "minecraft:end_crystal", "end_crystal" or "END_CRYSTAL"; null when unknown. */
    public static Material matchMaterial(String name) {
        String plain = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ \\-]", "_");
        try {
            return valueOf(plain);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
