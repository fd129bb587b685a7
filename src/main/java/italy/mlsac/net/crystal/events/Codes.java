/*
 * Turns raw item, block and entity key strings into small integer codes and publishes a legend of
 * every code family. The item, block and entity lookups each run the key through normalize first,
 * so case, surrounding spaces and a namespace prefix never change the result. A key that
 * normalizes to empty yields UNKNOWN, and a key with no explicit case falls to that family's
 * catch-all code. The describe method assembles the legend from ordered code-to-label pairs built
 * by the private helper.
 */
package italy.mlsac.net.crystal.events;

/**
 * The numeric vocabulary of an EventTable: item buckets, block classes, entity
 * classes and tracker states, derived from key strings. Every key buckets to an
 * existing code or to UNKNOWN(-1).
 */
public final class Codes {
    private Codes() {}

    // ---- sentinel for a missing key ----
    public static final int UNKNOWN = -1;

    // item_class
    public static final int ITEM_EMPTY = 0;
    public static final int ITEM_END_CRYSTAL = 1;
    public static final int ITEM_OBSIDIAN = 2; // also crying_obsidian
    public static final int ITEM_RESPAWN_ANCHOR = 3;
    public static final int ITEM_GLOWSTONE = 4;
    public static final int ITEM_TOTEM = 5;
    public static final int ITEM_COBWEB = 6;
    public static final int ITEM_PICKAXE = 7;
    public static final int ITEM_SHOVEL = 8;
    public static final int ITEM_AXE = 9;
    public static final int ITEM_SWORD = 10;
    public static final int ITEM_GOLDEN_APPLE = 11; // also enchanted_golden_apple
    public static final int ITEM_EXP_BOTTLE = 12;
    /**
     * Catch-all for any non-empty key that matches neither an exact case nor a tool suffix in
     * item().
     */
    public static final int ITEM_OTHER = 13;

    // block_class
    public static final int BLOCK_AIR = 0;
    public static final int BLOCK_OBSIDIAN = 1;
    public static final int BLOCK_BEDROCK = 2;
    public static final int BLOCK_RESPAWN_ANCHOR = 3;
    public static final int BLOCK_GLOWSTONE = 4;
    public static final int BLOCK_COBWEB = 5;
    public static final int BLOCK_OTHER_SOLID = 6;
    /**
     * Chosen over BLOCK_OTHER_SOLID only by the caller's solid flag, never by the key itself.
     */
    public static final int BLOCK_OTHER = 7;

    // entity_class
    public static final int ENTITY_OTHER = 0;
    public static final int ENTITY_END_CRYSTAL = 1;
    public static final int ENTITY_PLAYER = 2;

    // entity_state
    public static final int STATE_NEVER_SEEN = 0;
    public static final int STATE_SPAWN_SENT = 1;
    public static final int STATE_LIVE = 2;
    public static final int STATE_DESTROY_SENT = 3;
    public static final int STATE_FORMER = 4;

    // hand
    public static final int HAND_MAIN = 0;
    public static final int HAND_OFF = 1;

    /** Trims, lower-cases and strips an optional namespace prefix such as "minecraft:". */
    public static String normalize(String key) {
        // A null key becomes empty, so every lookup then reports UNKNOWN.
        if (key == null) return "";
        // Locale.ROOT keeps lower-casing the same whatever the JVM default locale is.
        String k = key.trim().toLowerCase(java.util.Locale.ROOT);
        // Only text up to the first colon is removed, e.g. " Minecraft:Obsidian " gives "obsidian"
        // and "a:b:c" gives "b:c".
        int colon = k.indexOf(':');
        return colon >= 0 ? k.substring(colon + 1) : k;
    }

    /** Item key -> item_class. Unmapped keys bucket to ITEM_OTHER. */
    public static int item(String key) {
        String k = normalize(key);
        // Whitespace-only keys and a bare prefix such as "minecraft:" both normalize to empty and
        // land here.
        if (k.isEmpty()) return UNKNOWN;
        switch (k) {
            case "air": case "cave_air": case "void_air": return ITEM_EMPTY;
            case "end_crystal": return ITEM_END_CRYSTAL;
            case "obsidian": case "crying_obsidian": return ITEM_OBSIDIAN;
            case "respawn_anchor": return ITEM_RESPAWN_ANCHOR;
            case "glowstone": return ITEM_GLOWSTONE;
            case "totem_of_undying": case "totem": return ITEM_TOTEM;
            case "cobweb": case "web": return ITEM_COBWEB;
            case "golden_apple": case "enchanted_golden_apple": return ITEM_GOLDEN_APPLE;
            case "experience_bottle": case "exp_bottle": return ITEM_EXP_BOTTLE;
            default: break;
        }
        // Suffix tests run only after the exact cases miss; e.g. "netherite_sword" reaches the
        // sword test and gives 10, while a bare "axe" lacks the underscore and gives ITEM_OTHER.
        if (k.endsWith("_pickaxe") || k.equals("pickaxe")) return ITEM_PICKAXE;
        if (k.endsWith("_shovel") || k.endsWith("_spade")) return ITEM_SHOVEL;
        if (k.endsWith("_axe")) return ITEM_AXE;
        if (k.endsWith("_sword")) return ITEM_SWORD;
        return ITEM_OTHER;
    }

    /** Block key + solidity -> block_class. */
    public static int block(String key, boolean solid) {
        // Unlike item(), crying_obsidian has no case here, so it takes the default branch and its
        // class depends on solid.
        String k = normalize(key);
        if (k.isEmpty()) return UNKNOWN;
        switch (k) {
            case "air": case "cave_air": case "void_air": return BLOCK_AIR;
            case "obsidian": return BLOCK_OBSIDIAN;
            case "bedrock": return BLOCK_BEDROCK;
            case "respawn_anchor": return BLOCK_RESPAWN_ANCHOR;
            case "glowstone": return BLOCK_GLOWSTONE;
            case "cobweb": case "web": return BLOCK_COBWEB;
            // solid is read only here, e.g. block("water", false) gives BLOCK_OTHER and
            // block("stone", true) gives BLOCK_OTHER_SOLID.
            default: return solid ? BLOCK_OTHER_SOLID : BLOCK_OTHER;
        }
    }

    /** The crystal-valid base test expressed over block codes. */
    public static boolean crystalBase(int blockClass) {
        // UNKNOWN and every other block code return false.
        return blockClass == BLOCK_OBSIDIAN || blockClass == BLOCK_BEDROCK;
    }

    /** Entity type key -> entity_class. */
    public static int entity(String key) {
        String k = normalize(key);
        if (k.isEmpty()) return UNKNOWN;
        switch (k) {
            // Both spellings of the crystal entity map to the same code.
            case "end_crystal": case "ender_crystal": return ENTITY_END_CRYSTAL;
            case "player": return ENTITY_PLAYER;
            default: return ENTITY_OTHER;
        }
    }

    /**
     * Legend of the exported codes, keyed by export name, with UNKNOWN(-1) for
     * unmapped keys.
     */
    public static java.util.Map<String, Object> describe() {
        // LinkedHashMap keeps the families in the order they are put, so the exported legend lists
        // them in this order.
        java.util.Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("item_class", ordered(
                -1, "unknown", 0, "empty", 1, "end_crystal", 2, "obsidian (incl. crying_obsidian)",
                3, "respawn_anchor", 4, "glowstone", 5, "totem_of_undying", 6, "cobweb",
                7, "pickaxe", 8, "shovel", 9, "axe", 10, "sword",
                11, "golden_apple (incl. enchanted)", 12, "experience_bottle", 13, "other"));
        out.put("block_class", ordered(
                -1, "unknown", 0, "air", 1, "obsidian", 2, "bedrock",
                3, "respawn_anchor (charges column)", 4, "glowstone", 5, "cobweb",
                6, "other solid", 7, "other (fluids, plants, replaceable, partial non-solid)"));
        // A plain sentence rather than a code map, because the base test is derived from
        // block_class.
        out.put("crystal_base", "block_class 1 (obsidian) or 2 (bedrock)");
        out.put("entity_class", ordered(
                -1, "never seen by this client", 0, "other", 1, "end_crystal", 2, "player"));
        out.put("entity_state", ordered(
                0, "never seen", 1, "spawn sent, its probe not answered yet",
                2, "live (spawn probe answered, or present when the recording started)",
                3, "destroy sent, its probe not answered", 4, "former (destroy probe answered)"));
        out.put("hand", ordered(-1, "not sent", 0, "main", 1, "off"));
        // Face codes exist only in this legend; no lookup in this class produces them.
        out.put("face", ordered(-1, "not sent", 0, "down", 1, "up", 2, "north (-z)",
                3, "south (+z)", 4, "west (-x)", 5, "east (+x)"));
        return out;
    }

    /**
     * pairs alternate code and label; both are stringified, so -1 becomes the key "-1".
     */
    private static java.util.Map<String, String> ordered(Object... pairs) {
        java.util.Map<String, String> out = new java.util.LinkedHashMap<>();
        // The i + 1 bound silently drops a trailing unpaired element.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // A repeated code overwrites the earlier label but keeps its first position in the
            // order.
            out.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        }
        return out;
    }
}
