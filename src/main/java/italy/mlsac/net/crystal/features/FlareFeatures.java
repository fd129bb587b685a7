/*
 * Builds a fixed column layout once, then fills one window's slice of a row from its attached
 * tape. compute writes the status first and stops unless the tape is present and the status is OK.
 * Otherwise it derives the validity flags from markers, teleports and clipping, then fills the
 * window kind's group and the general group for up to three sequence ranges. Each range is handed
 * to FeatureAgg, which writes into a per-thread result buffer, and group copies that buffer into
 * the row at an offset looked up in OFFSETS. Columns of groups that are not computed are left as
 * the caller supplied them.
 */
package italy.mlsac.net.crystal.features;

import italy.mlsac.net.crystal.windows.Bound;
import italy.mlsac.net.crystal.windows.Kind;
import italy.mlsac.net.crystal.windows.Window;
import italy.mlsac.net.crystal.windows.WindowConfig;
import italy.mlsac.net.crystal.windows.WindowFeatures;

import java.util.ArrayList;
import java.util.List;

/**
 * Window feature columns computed from an attached {@link FeatureTape}.
 *
 * Column order: the 7 flag columns, then per range (f_ nominal, f2_ record-mode, m_ memory) the
 * feature groups in {@link #GROUPS} order. The m_ range only holds the crystal and anchor groups.
 */
public final class FlareFeatures implements WindowFeatures {

    /**
     * Reported as the version entry by FeatureConfig.describe.
     */
    public static final String VERSION = "flare-features-4";

    /**
     * Written as a long into the first column; feature columns are filled only for STATUS_OK.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_DISABLED = 1;
    public static final int STATUS_BACKLOG = 2;
    public static final int STATUS_COST = 3;

    /** A window starting within 30 s of its session marker counts as warmup. */
    public static final long WARMUP_NS = 30_000_000_000L;

    public static final List<String> SOFT_TELEPORTS = List.of("teleport ender_pearl");

    public static final List<String> AUTO_STARTS = List.of(
            "session_start UNLABELED collect",
            "session_start UNLABELED shadow"
    );

    /**
     * Order must match the writes to out[offset] through out[offset + 6] in compute.
     */
    public static final List<String> FLAGS = List.of(
            "fv_status",
            "fv_warmup", "fv_marker_inside", "fv_teleport_sto", "fv_legacy", "fv_tape_clipped", "fv_valid"
    );

    // ---- CRYSTAL -----------------------------------------------------------

    public static final List<String> CA = List.of(
            "ca_react_ms_med", "ca_react_ms_sd", "ca_react_ct_med",
            "ca_before_pong_share", "ca_dup_per_crystal",
            "ca_multi_crystal_ct",
            "ca_attack_former_share", "ca_attack_dead_share", "ca_attack_unknown_share",
            "ca_swing_per_attack", "ca_place_swing_share",
            "ca_inside_block_share",
            "ca_attack_ang_post_med", "ca_snap_gain_max",
            "ca_attack_dist_rel_max", "ca_attack_through_wall_share",
            "ca_cursor_center_share", "ca_cursor_offplane_share",
            "ca_place_look_mismatch_share",
            "ca_place_cursor_ang_med",
            "ca_place_face_hidden_share", "ca_place_through_wall_share", "ca_place_dist_rel_max",
            "ca_obs_to_crystal_ct_min", "ca_obs_to_crystal_ms_med", "ca_obs_cycle_ms_med",
            "ca_place_run_1ct",
            "ca_place_interval_cv",
            "ca_post_move_share", "ca_return_ratio_med",
            "ca_attack_no_swing_share", "ca_attack_snap_share"
    );

    // ---- ANCHOR ------------------------------------------------------------

    public static final List<String> AN = List.of(
            "an_place_to_charge_ct_med", "an_charge_to_detonate_ct_med", "an_charge_to_detonate_ms_med",
            "an_cycle_ms_med", "an_charges_one_share", "an_multi_use_ct",
            "an_swap_glow_back_share", "an_swap_to_detonate_ct_med",
            "an_detonate_ang_post_med",
            "an_cursor_center_share", "an_face_hidden_share", "an_through_wall_share",
            "an_dist_rel_max",
            "an_return_ratio_med",
            "an_step_turn_med", "an_step_turn_per_ct_max",
            "an_snap_med",
            "an_cycle_ct_mode_share"
    );

    // ---- TOTEM -------------------------------------------------------------

    public static final List<String> TO = List.of(
            "to_pop_react_ms_med", "to_pop_react_ct_med", "to_before_pong_share",
            "to_rot_during_inv_max", "to_input_during_inv_share", "to_action_during_inv",
            "to_inv_session_ms_min",
            "to_click_interval_min_ms", "to_click_no_close_share"
    );

    // ---- SURROUND ----------------------------------------------------------

    public static final List<String> SU = List.of(
            "su_blocks_per_ct_max", "su_ring_complete_ct", "su_turn_need_ratio",
            "su_place_ang_post_med", "su_face_hidden_share", "su_cursor_center_share",
            "su_swap_back_share", "su_no_swing_share", "su_through_wall_share"
    );

    // ---- WEB ---------------------------------------------------------------

    public static final List<String> WB = List.of(
            "wb_place_ang_post_med", "wb_face_hidden_share", "wb_through_wall_share",
            "wb_swap_back_share", "wb_blocks_per_ct_max", "wb_cursor_center_share", "wb_dist_rel_max",
            "wb_look_mismatch_share"
    );

    // ---- GENERAL (computed for every window) -------------------------------

    public static final List<String> GN = List.of(
            "gn_hic_repeat_share", "gn_hic_per_ct_max",
            "gn_swap_back_share", "gn_swap_before_share",
            "gn_wclick_with_action_ct", "gn_action_kinds_per_ct",
            "mn_dig_autotool_share", "mn_dig_through_wall_share",
            "mn_dig_look_mismatch_share", "mn_dig_dist_rel_max",
            "rt_return_ratio_med",
            "rt_moves_per_ct_max", "rt_yaw_wrap_jumps", "rt_pitch90_flicks"
    );

    /**
     * Index g ties together GROUP_KIND, memoryGroup (indices 0 and 1) and the switch in group, so
     * reordering one requires reordering all of them.
     */
    static final List<List<String>> GROUPS = List.of(CA, AN, TO, SU, WB, GN);
    /** Window kind that selects each group; the last (GN) group is not kind-bound. */
    static final Kind[] GROUP_KIND = {
            Kind.CRYSTAL, Kind.ANCHOR, Kind.TOTEM, Kind.SURROUND, Kind.WEB, null
    };
    /**
     * Range 0 reads nominal bounds, 1 the bounds requested with true in record mode, 2 the memory
     * range.
     */
    static final String[] RANGES = {"f_", "f2_", "m_"};

    /**
     * Static fields initialize in text order, so these must stay below GROUPS and RANGES, which
     * build and offsets read.
     */
    private static final List<String> COLUMNS = build();
    private static final int[][] OFFSETS = offsets();

    /** Only the crystal and anchor groups get a memory (m_) block. */
    private static boolean memoryGroup(int g) {
        return g == 0 || g == 1;
    }

    private static List<String> build() {
        List<String> out = new ArrayList<>(FLAGS);
        for (int r = 0; r < RANGES.length; r++)
            for (int g = 0; g < GROUPS.size(); g++)
                if (r != 2 || memoryGroup(g))
                    for (String name : GROUPS.get(g)) out.add(RANGES[r] + name);
        return List.copyOf(out);
    }

    private static int[][] offsets() {
        // With group sizes 32, 18, 9, 9, 8 and 14, f_ crystal starts at 7, f_ anchor at 39, f2_
        // crystal at 97 and m_ crystal at 187; m_ totem gets -1, giving 237 columns.
        int[][] off = new int[RANGES.length][GROUPS.size()];
        int at = FLAGS.size();
        for (int r = 0; r < RANGES.length; r++)
            for (int g = 0; g < GROUPS.size(); g++) {
                if (r == 2 && !memoryGroup(g)) {
                    off[r][g] = -1;
                    continue;
                }
                off[r][g] = at;
                at += GROUPS.get(g).size();
            }
        return off;
    }

    /**
     * Counts each feature once across groups (90), not the 237 output columns.
     */
    public static int featureCount() {
        int n = 0;
        for (List<String> g : GROUPS) n += g.size();
        return n;
    }

    private static final ThreadLocal<FeatureAgg> AGG = ThreadLocal.withInitial(FeatureAgg::new);
    /**
     * 64 slots hold the largest group (32); each group call overwrites the buffer, so results are
     * copied out before the next call.
     */
    private static final ThreadLocal<double[]> RESULT = ThreadLocal.withInitial(() -> new double[64]);

    @Override
    public List<String> columns() {
        return COLUMNS;
    }

    @Override
    public void compute(Window w, Object[] out, int offset) {
        Object attached = w.featureTape();
        int status = w.featureStatus();
        out[offset] = (long) status;
        // On early return only the status slot is written.
        if (!(attached instanceof FeatureTape t) || status != STATUS_OK) return;

        Bound nomStart = w.start(false);
        Bound nomEnd = w.end(false);
        Bound stoStart = w.start(true);
        Bound stoEnd = w.end(true);
        long nomFrom = nomStart.seq();
        long nomTo = nomEnd.seq();

        // Warmup is judged against the session marker at or before the window start.
        long segIdx = t.markerAtOrBefore(nomFrom);
        // Markers sit in a ring indexed modulo MARK_CAP; with no marker the segment start is time
        // 0.
        long segNs = segIdx < 0 ? 0L : t.mNs[(int) (segIdx % FeatureTape.MARK_CAP)];
        // A marker at 10 s and a window start at 25 s gives 15 s, under 30 s, so the window is
        // warmup; with no marker it counts only when the tape is not auto-started.
        boolean warmup = (segIdx >= 0 || !t.autoStart) && nomStart.ns() - segNs < WARMUP_NS;
        long endIdx = t.markerAtOrBefore(nomTo);
        // Different markers at start and end mean a session marker falls inside the nominal range.
        boolean markerInside = endIdx != segIdx;
        boolean teleportSto = t.teleportIn(stoStart.seq(), stoEnd.seq(), false);
        boolean teleportNom = t.teleportIn(nomFrom, nomTo, true);

        boolean record = w.mode() == WindowConfig.Mode.RECORD;
        int kindGroup = -1;
        // The scan keeps the last match; a non-null kind not listed leaves -1, so only the general
        // group is computed.
        for (int g = 0; g < GROUP_KIND.length; g++) if (GROUP_KIND[g] == w.kind()) kindGroup = g;

        // Memory range: from the window's memory start, but never before the last marker.
        long memFrom = Long.MIN_VALUE;
        Bound mem = w.memoryStart(false);
        if (kindGroup >= 0 && memoryGroup(kindGroup) && mem != null) {
            memFrom = mem.seq();
            if (endIdx >= 0) {
                long markSeq = t.mSeq[(int) (endIdx % FeatureTape.MARK_CAP)];
                // Keeps the memory range inside the current session: memory start 100 and latest
                // marker at 140 give memFrom 141.
                if (markSeq + 1L > memFrom) memFrom = markSeq + 1L;
            }
        }

        // The tape must still cover the earliest range read below.
        long clipFrom = record ? stoStart.seq() : nomFrom;
        // The memory range can start earlier than the window, so it may move the clip check back.
        if (memFrom != Long.MIN_VALUE && memFrom < clipFrom) clipFrom = memFrom;
        boolean clipped = t.actClipped(clipFrom);
        // Only the nominal teleport check feeds validity; the other is reported as a flag.
        boolean valid = !warmup && !markerInside && !teleportNom && !w.clipped()
                && !w.truncated() && w.dropped() == 0L && !clipped;
        out[offset + 1] = warmup;
        out[offset + 2] = markerInside;
        out[offset + 3] = teleportSto;
        out[offset + 4] = t.legacySeen;
        out[offset + 5] = clipped;
        out[offset + 6] = valid;

        FeatureAgg agg = AGG.get();
        double[] res = RESULT.get();

        if (kindGroup >= 0) {
            // The kind group fills f_ always, f2_ in record mode and m_ when a memory range was
            // set.
            group(agg, t, kindGroup, nomFrom, nomTo, res, out, offset + OFFSETS[0][kindGroup]);
            if (record) {
                group(agg, t, kindGroup, stoStart.seq(), stoEnd.seq(), res, out, offset + OFFSETS[1][kindGroup]);
            }
            if (memFrom != Long.MIN_VALUE) {
                group(agg, t, kindGroup, memFrom, nomTo, res, out, offset + OFFSETS[2][kindGroup]);
            }
        }
        int gn = GROUPS.size() - 1;
        // The general group fills f_ and, in record mode, f2_; it never gets an m_ block.
        group(agg, t, gn, nomFrom, nomTo, res, out, offset + OFFSETS[0][gn]);
        if (record) {
            group(agg, t, gn, stoStart.seq(), stoEnd.seq(), res, out, offset + OFFSETS[1][gn]);
        }
    }

    private static void group(FeatureAgg agg, FeatureTape t, int g, long from, long to,
                              double[] res, Object[] out, int at) {
        switch (g) {
            case 0: agg.crystal(t, from, to, res); break;
            case 1: agg.anchor(t, from, to, res); break;
            case 2: agg.totem(t, from, to, res); break;
            case 3: agg.surround(t, from, to, res); break;
            case 4: agg.web(t, from, to, res); break;
            default: agg.general(t, from, to, res); break;
        }
        // Only the first n result slots belong to group g, and non-finite values become null so
        // empty statistics read as missing.
        int n = GROUPS.get(g).size();
        for (int i = 0; i < n; i++) {
            double v = res[i];
            out[at + i] = Double.isFinite(v) ? v : null;
        }
    }
}
