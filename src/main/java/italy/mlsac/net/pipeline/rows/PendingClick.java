package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.player.PlayerSample;

/**
 * A click taken at the instant it happened, waiting to be resolved.
 *
 * @param nanos time of the click
 * @param entityNumber protocol entity id
 * @param cancelled whether the attack was cancelled
 * @param target the clicked player, null when none
 * @param own the attacker's own sample
 * @param storedPosition where the attacker stood, null when none was kept
 * @param grounded whether the attacker was on the ground
 * @param history attack history frozen at the click
 */
record PendingClick(
        long nanos,
        int entityNumber,
        boolean cancelled,
        PlayerSample target,
        PlayerSample own,
        Vec3 storedPosition,
        boolean grounded,
        AttackHistory history
) {

    /**
     * The attacker's own sample, moved to the stored position when one was kept; null without a sample.
     */
    PlayerSample backupEyeSample() {
        // Without the attacker's sample there is no eye to measure from, so such a click gets no
        // measurement.
        if (own == null) {
            return null;
        }
        // A kept position replaces the sample's own position as the origin for eye measurements.
        return storedPosition == null
                ? own
                : own.movedTo(storedPosition.x(), storedPosition.y(), storedPosition.z());
    }
}
