package italy.mlsac.net.crystal.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The grid's channel layout and the vocabularies it maps, in one place: event groups, extra moment
 *  signals, and totem counters. */
public final class GridSpec {

    /** The grid contract's version. */
    public static final String VERSION = "flare-grid-2";

    /** Grid rows per window. */
    public static final int T = 256;

    /** Event-group channels. */
    public static final List<String> GROUPS = List.of(
            "place_crystal", "place_obsidian", "place_anchor", "place_glow", "place_web", "place_other",
            "attack", "interact_other", "swing", "held_slot",
            "dig_start", "dig_other", "use_item",
            "window_click", "input", "entity_action",
            "spawn_crystal", "destroy", "explosion",
            "block_stim", "damage_stim", "slot_stim", "status", "stim_other",
            "move", "server");

    /** Extra moment signals following the event groups. */
    public static final List<String> EXTRA = List.of(
            "ctx_ang_post",                       // angle after the aim
            "ctx_snap",                           // pre minus post, signed
            "ctx_wall", "ctx_face_hidden",
            "react_min",
            "react_neg",
            "pending_max",
            "in_nominal",
            "present");

    /** Totem channels following the extra signals. */
    public static final List<String> TOTEM = List.of(
            "inv_click", "inv_close", "inv_swap40", "inv_swap_hot", "inv_quick_move", "inv_pickup",
            "inv_other_click", "f_swap", "to_offhand",
            "close_gap", "session_new", "session_age", "click_gap", "pop_ack", "before_ack", "off_totem", "main_totem");

    /** Channel names, row i is channel i of every grid. */
    public static final List<String> CHANNELS;
    static {
        // The list order sets every channel index: 26 groups, then 9 extras, then 17 totem
        // channels, for 52 channels in all. Inserting a name shifts every later index constant.
        List<String> all = new ArrayList<>(GROUPS); all.addAll(EXTRA); all.addAll(TOTEM); CHANNELS = Collections.unmodifiableList(all);
    }

    public static final int NG = GROUPS.size();
    public static final int C = CHANNELS.size();
    /**
     * These must follow EXTRA's order, so ANG is 26 and NT0 is 35.
     */
    public static final int
            ANG         = NG,
            SNAP        = NG + 1,
            WALL        = NG + 2,
            HIDDEN      = NG + 3,
            REACT_MIN   = NG + 4,
            REACT_NEG   = NG + 5,
            PENDING     = NG + 6,
            NOMINAL     = NG + 7,
            PRESENT     = NG + 8,
            NT0         = NG + 9;    // first totem channel, then TOTEM order
    /**
     * These must follow TOTEM's order, running from INV_CLICK at 35 to MAIN_TOTEM at 51, which is
     * C - 1.
     */
    public static final int
            INV_CLICK = NT0, INV_CLOSE = NT0 + 1, INV_SWAP40 = NT0 + 2, INV_SWAP_HOT = NT0 + 3,
            INV_QUICK_MOVE = NT0 + 4, INV_PICKUP = NT0 + 5, INV_OTHER_CLICK = NT0 + 6, F_SWAP = NT0 + 7,
            TO_OFFHAND = NT0 + 8, CLOSE_GAP = NT0 + 9, SESSION_NEW = NT0 + 10, SESSION_AGE = NT0 + 11, CLICK_GAP = NT0 + 12,
            POP_ACK = NT0 + 13,
            BEFORE_ACK = NT0 + 14,
            OFF_TOTEM = NT0 + 15,
            MAIN_TOTEM = NT0 + 16;

    /** The totem channels that are counters. */
    public static final int[] TOTEM_COUNTS = {
            INV_CLICK, INV_CLOSE, INV_SWAP40, INV_SWAP_HOT, INV_QUICK_MOVE,
            INV_PICKUP, INV_OTHER_CLICK, F_SWAP, TO_OFFHAND, BEFORE_ACK };

    /** Tight-sequence tolerance windows, ms. */
    public static final double CLOSE_GAP_MS = 5.0;
    /**
     * These are gaps in milliseconds.
     */
    public static final double CLICK_GAP_MS = 5.0;
    public static final double SESSION_AGE_MS = 50.0;
    public static final float REACT_NEG_TOKEN = -1.0F;

    /** Kit kind codes; unknown codes map to 0. */
    public static final List<String> KINDS = List.of("crystal", "anchor", "totem", "surround", "web");
    /**
     * "crystal" also maps to 0, so an unknown code cannot be told apart from it.
     */
    public static int kindId(String code) { int i = KINDS.indexOf(code); return Math.max(i, 0); }

    /** Bit mask of the event groups a row type falls in, bit i for GROUPS entry i. */
    public static int mask(String t, int item) {
        // The entries must stay in GROUPS order. Place item 1, 2, 3, 4 and 6 go to the five named
        // place groups, and any other item, including -1, goes to place_other. A row can set
        // several bits: "s:spawn:1" sets both spawn_crystal and stim_other.
        boolean place = t.equals("a:place");
        boolean[] p = {
                place && item == 1, place && item == 2, place && item == 3, place && item == 4, place && item == 6,
                place && item != 1 && item != 2 && item != 3 && item != 4 && item != 6,
                t.startsWith("a:interact:attack"), t.startsWith("a:interact") && !t.contains("attack"),
                t.equals("a:swing"), t.equals("a:held_slot"), t.equals("a:dig:start_digging"),
                t.startsWith("a:dig") && !t.equals("a:dig:start_digging"), t.equals("a:use_item"),
                t.equals("a:window_click") || t.equals("a:close_window"), t.equals("a:input"),
                t.startsWith("a:entity_action"),
                t.startsWith("s:spawn:1"), t.startsWith("s:destroy"), t.equals("s:explosion"),
                t.startsWith("s:block"), t.startsWith("s:damage"), SLOT_TYPES.contains(t),
                t.startsWith("s:status") || t.equals("s:health"),
                t.startsWith("s:") && STIM_OTHER.contains(second(t)),
                t.startsWith("m:"), t.startsWith("v:") };
        // Bit i is set when entry i holds, so "a:swing" gives bit 8, which is 256. All 26 groups
        // fit in an int.
        int m = 0; for (int i = 0; i < p.length; ++i) if (p[i]) m |= (1 << i); return m;
    }
    /** The stimulus types counted as slot_stim. */
    private static final Set<String> SLOT_TYPES = Set.of("s:slot", "s:window_items", "s:cursor", "s:held_slot");

    private static final Set<String> STIM_OTHER = Set.of(
            "velocity", "ack", "break_progress", "open_window", "close_window", "spawn");

    /** The part between the first and second ':', or after the first when there is no second. */
    private static String second(String t) {
        // "s:block:5" gives "block", "s:explosion" gives "explosion", and text with no colon gives
        // "".
        int a = t.indexOf(':'); if (a < 0) return ""; int b = t.indexOf(':', a + 1);
        return b < 0 ? t.substring(a + 1) : t.substring(a + 1, b);
    }

    private GridSpec() {}
}
