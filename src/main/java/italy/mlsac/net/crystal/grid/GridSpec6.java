/*
 * Builds one ordered channel schema by appending eight named groups to the GridSpec channel list,
 * and exposes integer offsets into that combined list. The static block fills CHANNELS before C is
 * read, because static initializers run in textual order. Each offset chains from C2 using the
 * sizes of the groups before it, so lengthening any group shifts every later index.
 */
package italy.mlsac.net.crystal.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Flare grid schema: the {@link GridSpec} channels ({@link #C2} of them) unchanged, followed by the
 * appended channel groups, {@link #C} channels in total. The index constants point into {@link #CHANNELS}.
 */
public final class GridSpec6 {
    public static final String VERSION = "flare-grid-6";
    public static final int T = 256;

    public static final List<String> LEAD = List.of("react_lead", "react_instant", "lead_valid");
    public static final List<String> SPIKE = List.of("rot_spike", "ac_spike", "pl_spike", "rot_valid");
    public static final List<String> BOX = List.of("cr_box_post", "cr_box_snap", "box_valid");
    public static final List<String> SWAP = List.of("swapback", "swap_valid");
    public static final List<String> EV = List.of("ev_post", "ev_pre", "ev_snapb", "ev_tgt", "ev_leave",
        "ev_fov", "ev_rel", "ev_age", "ev_rack", "ev_lead", "ev_inst", "ev_gapnp", "ev_samect",
        "ev_valid");
    public static final List<String> WS = List.of("ws_big", "ws_snapb", "ws_tgt", "ws_leave", "ws_fov",
        "ws_samect", "ws_n", "ws_valid");
    public static final List<String> RX = List.of("rx_iqr", "rx_min", "rx_med", "rx_pre", "rx_spiqr",
        "rx_n", "rx_valid");
    public static final List<String> PL = List.of("pl_cv", "pl_min", "pl_gap", "pl_valid");

    /**
     * Refers to the same list object as LEAD, so it names the three lead channels.
     */
    public static final List<String> ZERO = LEAD;

    public static final List<String> CHANNELS;

    static {
        // Copies GridSpec.CHANNELS first, so those channels keep indices 0 to C2-1; the append
        // order below fixes every later index.
        List<String> all = new ArrayList<>(GridSpec.CHANNELS);
        all.addAll(LEAD);
        all.addAll(SPIKE);
        all.addAll(BOX);
        all.addAll(SWAP);
        all.addAll(EV);
        all.addAll(WS);
        all.addAll(RX);
        all.addAll(PL);
        CHANNELS = Collections.unmodifiableList(all);
    }

    /**
     * The groups add 3+4+3+2+14+8+7+4 = 45 names, so C equals C2 + 45.
     */
    public static final int C = CHANNELS.size();
    public static final int C2 = GridSpec.C; // GridSpec prefix length == start index of the appended channels

    public static final int LEAD0 = C2;
    /**
     * ROT_SPIKE skips the three LEAD channels, so it is C2 + 3.
     */
    public static final int ROT_SPIKE = LEAD0 + 3, AC_SPIKE = ROT_SPIKE + 1, PL_SPIKE = ROT_SPIKE + 2, ROT_VALID = ROT_SPIKE + 3;
    public static final int BOX_POST = ROT_SPIKE + 4, BOX_SNAP = ROT_SPIKE + 5, BOX_VALID = ROT_SPIKE + 6;
    public static final int SWAPBACK = ROT_SPIKE + 7, SWAP_VALID = ROT_SPIKE + 8;
    /**
     * SPIKE, BOX and SWAP hold 4+3+2 channels after ROT_SPIKE, giving C4 = C2 + 12.
     */
    public static final int C4 = SWAP_VALID + 1; // start of the EV block

    public static final int EV_POST = C4, EV_PRE = C4 + 1, EV_SNAPB = C4 + 2, EV_TGT = C4 + 3;
    public static final int EV_LEAVE = C4 + 4, EV_FOV = C4 + 5, EV_REL = C4 + 6, EV_AGE = C4 + 7;
    public static final int EV_RACK = C4 + 8, EV_LEAD = C4 + 9, EV_INST = C4 + 10, EV_GAPNP = C4 + 11;
    public static final int EV_SAMECT = C4 + 12;
    public static final int EV_VALID = C4 + 13;

    /**
     * EV holds 14 channels, so WS0 = C2 + 26; in the same way RX0 = C2 + 34 and PL0 = C2 + 41, and
     * PL_VALID = C2 + 44 is the last index, C - 1.
     */
    public static final int WS0 = C4 + 14;
    public static final int WS_BIG = WS0, WS_SNAPB = WS0 + 1, WS_TGT = WS0 + 2, WS_LEAVE = WS0 + 3;
    public static final int WS_FOV = WS0 + 4, WS_SAMECT = WS0 + 5, WS_N = WS0 + 6, WS_VALID = WS0 + 7;

    public static final int RX0 = WS0 + 8;
    public static final int RX_IQR = RX0, RX_MIN = RX0 + 1, RX_MED = RX0 + 2, RX_PRE = RX0 + 3,
        RX_SPIQR = RX0 + 4, RX_N = RX0 + 5, RX_VALID = RX0 + 6;

    public static final int PL0 = RX0 + 7;
    public static final int PL_CV = PL0, PL_MIN = PL0 + 1, PL_GAP = PL0 + 2, PL_VALID = PL0 + 3;

    /** indices of the EV count channels. */
    public static final int[] EV_COUNTS = {EV_SNAPB, EV_TGT, EV_LEAVE, EV_FOV, EV_INST, EV_SAMECT};

    /**
     * Private, so the class holds only static constants and is never instantiated.
     */
    private GridSpec6() {
    }
}
