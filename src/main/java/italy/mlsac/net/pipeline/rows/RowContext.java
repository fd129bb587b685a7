/*
 * Bundles what one row has already computed, so ClickResolver.resolveWithRow can measure pending
 * clicks against it and reuse the crosshair victim's measurement, aim and on-target streak.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.compensation.TargetMeasurement;
import italy.mlsac.net.pipeline.geometry.AimRelation;
import italy.mlsac.net.pipeline.geometry.LookPair;
import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.rotation.RotationStep;

/**
 * now uses the same clock as click nanos: resolveWithRow subtracts the click time from it and
 * divides by 1,000,000 to get milliseconds.
 */
record RowContext(
        long rowOrdinal,
        long segmentOrdinal,
        long gameTick,
        long now,
        int rotationSource,
        PlayerSample eye,
        PlayerSample previousEye,
        PlayerSample crosshairVictim,
        TargetMeasurement measurement,
        AimRelation aim,
        OnTarget onTarget,
        RotationStep step,
        LookPair look,
        float yaw,
        float pitch
) {
}
