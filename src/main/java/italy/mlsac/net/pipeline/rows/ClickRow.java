package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.compensation.TargetMeasurement;
import italy.mlsac.net.pipeline.geometry.AimRelation;
import italy.mlsac.net.pipeline.occlusion.OcclusionCell;

/**
 * One click, on its own row.
 *
 * @param timing when it resolved and which clocks it read
 * @param target what the click struck
 * @param measurement the hit measurement against the target
 * @param occlusion the cell the wall check fills in
 * @param aim aim relation between the eye and the target
 * @param onTarget how long the crosshair had been on the target, none unless it is the crosshair victim
 * @param history the attack history at the click
 * @param attacker the attacker's own state at the click
 * @param eyeToBoxGap smallest eye-to-box distance across the eye origins, -1 without a valid measurement
 * @param yaw view yaw
 * @param pitch view pitch
 * @param yawTurn yaw turn of the row's rotation step
 * @param pitchTurn pitch turn of the row's rotation step
 */
public record ClickRow(
        ClickTiming timing,
        ClickTarget target,
        TargetMeasurement measurement,
        OcclusionCell occlusion,
        AimRelation aim,
        OnTarget onTarget,
        AttackHistory history,
        AttackerState attacker,
        double eyeToBoxGap,
        float yaw,
        float pitch,
        double yawTurn,
        double pitchTurn
) {
}
