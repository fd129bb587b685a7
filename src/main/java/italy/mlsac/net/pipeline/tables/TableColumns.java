/*
 * Defines the column names of the tick and hit tables as ordered lists, and builds each CSV header
 * by putting is_cheating first and joining with commas. TICK has 84 names and CLICK has 63, one
 * for each field call made by TickLine and HitLine respectively. The names from comp_mode through
 * on_target_ms appear in both lists in the same order, with two differences: wall_margin is only
 * in CLICK, and target_rel_x, target_rel_y and target_rel_z are only in TICK. SessionSheet embeds
 * both lists as they are, without the label.
 */
package italy.mlsac.net.pipeline.tables;

import java.util.List;

/**
 * The column order of every delivery row, read out for the session
 * report. The order is read by position: a row builder that adds a field
 * grows these lists in the same change.
 */
public final class TableColumns {

    /**
     * One tick row in table order, without the leading label.
     */
    public static final List<String> TICK = List.of(
            "row", "segment_id", "server_tick", "elapsed_ns", "dt_ms",
            "tick_ends", "in_combat", "ticks_since_attack", "ms_since_attack",
            "rotation_present", "position_present", "on_ground", "cancelled",
            "echo", "no_packet", "yaw", "pitch",
            "rot_valid", "delta_yaw", "delta_pitch", "accel_yaw", "accel_pitch",
            "jerk_yaw", "jerk_pitch", "mode_yaw", "mode_pitch",
            "mode_yaw_valid", "mode_pitch_valid", "dots_yaw", "dots_pitch",
            "gcd_error_yaw", "gcd_error_pitch",
            "move_valid", "move_x", "move_y", "move_z",
            "attacks", "player_attacks", "swings", "air_swings", "slot_changes",
            "rows_since_swing", "self_valid", "attack_cooldown", "fall_distance",
            "sprinting", "sneaking", "weapon", "held_item", "attack_speed",
            "game_mode", "reach",
            "target_valid", "target_source", "target_changed", "target_held_ms",
            "targets_in_range", "comp_mode", "ping_ms", "comp_outstanding",
            "ray_hit", "ray_hit_strict", "rays_hit", "primary_hit",
            "hit_rel_x", "hit_rel_y", "hit_rel_z",
            "miss_distance", "aim_error", "aim_error_yaw", "aim_error_pitch", "inflation",
            "ray_occluded", "center_occluded", "exposure",
            "target_distance", "angle_to_target", "aim_lead", "aim_lead_pitch",
            "target_rel_x", "target_rel_y", "target_rel_z",
            "on_target_ticks", "on_target_ms");

    /**
     * One hit row in table order, without the leading label.
     */
    public static final List<String> CLICK = List.of(
            "row", "segment_id", "server_tick", "elapsed_ns", "resolve_ms",
            "rotation_source", "entity_id", "cancelled",
            "target_is_player", "target_is_view_target", "target_valid",
            "comp_mode", "ping_ms", "comp_outstanding",
            "ray_hit", "ray_hit_strict", "rays_hit", "primary_hit",
            "hit_rel_x", "hit_rel_y", "hit_rel_z",
            "miss_distance", "aim_error", "aim_error_yaw", "aim_error_pitch", "inflation",
            "ray_occluded", "center_occluded", "exposure", "wall_margin",
            "target_distance", "angle_to_target", "aim_lead", "aim_lead_pitch",
            "on_target_ticks", "on_target_ms",
            "ms_since_last_attack", "rows_since_last_attack", "swings_since_last_attack",
            "air_swings_since_last_attack", "slot_changes_since_last_attack",
            "rows_since_swing", "ms_since_swing",
            "weapon", "held_item", "attack_speed", "game_mode", "reach",
            "reach_distance", "attack_cooldown", "fall_distance", "on_ground",
            "sprinting", "sneaking", "climbing", "in_water", "blind", "riding",
            "is_critical", "yaw", "pitch", "delta_yaw", "delta_pitch");

    /**
     * The tick header, label first.
     */
    public static final String TICK_HEADER = "is_cheating," + String.join(",", TableColumns.TICK);

    /**
     * The hit header, label first.
     */
    public static final String CLICK_HEADER = "is_cheating," + String.join(",", TableColumns.CLICK);

    /**
     * No instances. The header constants above are built during class initialization, which runs
     * in textual order, so they must stay below TICK and CLICK. If they were moved above the
     * lists, their qualified reads would see null and String.join would throw
     * NullPointerException.
     */
    private TableColumns() {
    }
}
