/*
 * Maps a held item's material name to a family code. familyOf tries exact names first, then the
 * word after the last underscore, and familyCode returns the family's fixed number.
 */
package italy.mlsac.net.pipeline.rows;

import java.util.Map;

/**
 * The held item as a low-cardinality family code. Codes are explicit numbers rather than enum ordinals.
 */
public enum HeldItemFamily {

    /**
     * Codes are set through the constructor, so reordering or inserting constants leaves the
     * numbers written out unchanged.
     */
    UNSEEN(0),
    BARE_HAND(1),
    BLADE(2),
    CHOPPER(3),
    CLUB(4),
    FORK(5),
    POLEARM(6),
    MINING_TOOL(7),
    DIGGING_TOOL(8),
    FARMING_TOOL(9),
    LAUNCHER(10),
    GUARD(11),
    ANYTHING_ELSE(12);

    public static final String UNSEEN_MATERIAL = "unknown";

    private static final Map<String, HeldItemFamily> WHOLE_NAMES = Map.of(
            UNSEEN_MATERIAL, UNSEEN,
            "air", BARE_HAND,
            "cave_air", BARE_HAND,
            "void_air", BARE_HAND,
            "mace", CLUB,
            "trident", FORK,
            "bow", LAUNCHER,
            "crossbow", LAUNCHER,
            "shield", GUARD
    );

    private static final Map<String, HeldItemFamily> LAST_WORDS = Map.of(
            "sword", BLADE,
            "axe", CHOPPER,
            "spear", POLEARM,
            "pickaxe", MINING_TOOL,
            "shovel", DIGGING_TOOL,
            "hoe", FARMING_TOOL
    );

    private final int code;

    HeldItemFamily(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public static int familyCode(String material) {
        return familyOf(material).code;
    }

    static HeldItemFamily familyOf(String material) {
        if (material == null) {
            return UNSEEN;
        }
        // Exact names are checked first, so names such as cave_air map to BARE_HAND instead of
        // reaching the suffix rule.
        HeldItemFamily whole = WHOLE_NAMES.get(material);
        if (whole != null) {
            return whole;
        }
        // Tiered tools such as iron_sword are matched by the word after the last underscore.
        int underscore = material.lastIndexOf('_');
        // A name with no exact match and no underscore, such as stick, is ANYTHING_ELSE.
        if (underscore < 0) {
            return ANYTHING_ELSE;
        }
        // Matching is case-sensitive: wooden_pickaxe yields pickaxe (MINING_TOOL) and
        // netherite_axe yields axe (CHOPPER), but IRON_SWORD yields SWORD and falls to
        // ANYTHING_ELSE.
        return LAST_WORDS.getOrDefault(material.substring(underscore + 1), ANYTHING_ELSE);
    }
}
