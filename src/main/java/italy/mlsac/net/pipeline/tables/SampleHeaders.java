/*
 * Holds the header lines of the samples and attacks tables as ready-joined strings, each starting
 * with the label column is_cheating. In SAMPLES, the 45 names that follow the label are
 * SessionSheet's 12 feature_cols and then its 33 extra_feature_cols, in the same order. Nothing
 * ties these strings to those lists, so a rename or reorder on either side has to be copied by
 * hand. ATTACKS reuses several of the same names, from angle_to_target to attack_cooldown, for
 * values taken per attack.
 */
package italy.mlsac.net.pipeline.tables;

/**
 * The column headers of the rotation sample and attack tables.
 */
public final class SampleHeaders {

    /** Column order of the samples table, label first. */
    public static final String SAMPLES =
            "is_cheating,delta_yaw,delta_pitch,accel_yaw,accel_pitch,angle_to_target,"
                    + "aim_alignment,target_angular_velocity,aim_lead,ticks_since_attack,speed_xz,"
                    + "fall_distance,dt_ms,jerk_yaw,jerk_pitch,gcd_error_yaw,gcd_error_pitch,"
                    + "abs_delta_yaw,abs_delta_pitch,smooth_yaw,smooth_pitch,speed_yaw,speed_pitch,"
                    + "total_speed,std_yaw,std_pitch,dir_changes_yaw,dir_changes_pitch,snap_ratio_yaw,"
                    + "snap_ratio_pitch,constancy_yaw,constancy_pitch,avg_aim_angle,pitch_abs,"
                    + "aim_lead_pitch,ray_hit,hitbox_margin_degrees,target_time_since_acquired_ms,"
                    + "target_switch_count,overshoot_count,lock_fraction,target_speed_xz,target_yaw_rate,"
                    + "target_pitch_rate,time_in_aim_ms,attack_cooldown,tick_index,segment_id,server_tick,"
                    + "elapsed_ns,target_valid,target_distance,target_id,target_uuid,target_source,"
                    + "target_changed,rotation_valid,angular_velocity_valid,context_valid,"
                    + "self_snapshot_age_ms,target_snapshot_age_ms,yaw,pitch,position_x,position_y,"
                    + "position_z,target_x,target_y,target_z,target_height,target_width,rotation_changed,"
                    + "position_changed,packet_cancelled,attack_count,ms_since_attack";

    /** Column order of the attacks table, label first. */
    public static final String ATTACKS =
            "is_cheating,elapsed_ns,server_tick,segment_id,attacked_entity_id,packet_cancelled,"
                    + "attack_interval_ms,rotation_age_ms,yaw,pitch,target_valid,target_uuid,"
                    + "angle_to_target,aim_alignment,aim_lead,aim_lead_pitch,target_distance,"
                    + "target_snapshot_age_ms,ray_hit,hitbox_margin_degrees,time_in_aim_ms,"
                    + "attack_cooldown";

    /**
     * The private constructor limits the class to its two constants; no instance can be made from
     * outside.
     */
    private SampleHeaders() {
    }
}
