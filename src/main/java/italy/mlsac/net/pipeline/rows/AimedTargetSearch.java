/*
 * Picks the player a viewer is most likely aiming at. run sets up the viewer's eye point and
 * facing vector, passes nearby samples to visit through the board's radius query, and outcome
 * turns what visit gathered into a TargetChoice. A player the attack memory still recalls wins
 * over the crosshair pick; otherwise the smallest angle off the facing direction wins. Per-run
 * state lives in fields, so one instance serves one search at a time, and run must finish before
 * the next run begins.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.geometry.LookDirection;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.numeric.AngleUnits;
import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.player.SampleBoard;
import italy.mlsac.net.pipeline.player.SampleVisitor;

final class AimedTargetSearch implements SampleVisitor {

    /**
     * Distances run from the eye to the other player's mid-height. A player at 7 blocks is ranked
     * but not added to crowd; one at 5 blocks is both ranked and counted.
     */
    private static final double NEAR_FIELD_BLOCKS = 6.0;
    private static final double SEARCH_RADIUS = 8.0;
    private static final double OVERLAP_RADIUS = 1.0e-6;
    private static final double HALF_VIEW_CONE = 90.0;

    private final AttackMemory memory;

    private PlayerSample viewer;
    private long now;
    private double eyeX;
    private double eyeY;
    private double eyeZ;
    private double facingX;
    private double facingY;
    private double facingZ;

    private int crowd;
    private PlayerSample recentVictim;
    private PlayerSample nearestToCrosshair;
    private double nearestAngle;

    AimedTargetSearch(AttackMemory memory) {
        this.memory = memory;
    }

    TargetChoice run(PlayerSample viewer, float yaw, float pitch, SampleBoard others, long now) {
        if (viewer == null) {
            return TargetChoice.NONE;
        }

        begin(viewer, LookDirection.of(yaw, pitch), now);

        // A non-finite eye X or Z skips the radius query, and every sample is visited instead,
        // each still passing through visit's own filters.
        if (Double.isFinite(eyeX) && Double.isFinite(eyeZ)) {
            others.visitNear(viewer.world(), eyeX, eyeZ, SEARCH_RADIUS, this);
        } else {
            for (PlayerSample stranger : others.everyone()) {
                visit(stranger);
            }
        }

        TargetChoice choice = outcome();

        // Drops the sample references so they are not held between calls; begin sets all of them
        // again on the next run.
        this.viewer = null;
        recentVictim = null;
        nearestToCrosshair = null;
        return choice;
    }

    private void begin(PlayerSample viewer, Vec3 facing, long now) {
        this.viewer = viewer;

        eyeX = viewer.x();
        eyeY = viewer.y() + viewer.eyeLift();
        eyeZ = viewer.z();
        facingX = facing.x();
        facingY = facing.y();
        facingZ = facing.z();
        this.now = now;

        crowd = 0;
        recentVictim = null;
        nearestToCrosshair = null;
        nearestAngle = Double.POSITIVE_INFINITY;
    }

    // Counts players in the near field and ranks those within the search radius.
    @Override
    public void visit(PlayerSample other) {
        if (!sharesWorldWith(other)) {
            return;
        }

        double towardX = other.x() - eyeX;
        // Targets the other player's mid-height, measured from the eye height rather than the
        // feet.
        double towardY = other.y() + other.height() / 2.0 - eyeY;
        double towardZ = other.z() - eyeZ;
        double reach = Math.sqrt(towardX * towardX + towardY * towardY + towardZ * towardZ);

        if (reach <= NEAR_FIELD_BLOCKS) {
            crowd++;
        }
        // The negated test also rejects a NaN reach. A reach under 1e-6 gives no usable direction,
        // but that player was already counted in crowd above.
        if (!(reach <= SEARCH_RADIUS) || reach < OVERLAP_RADIUS) {
            return;
        }

        // A recently struck player takes precedence over the crosshair search.
        if (recentVictim == null && memory.remembers(other.player(), now)) {
            // Only the first remembered match is taken, and it skips the angle ranking, so it is
            // kept even outside the view cone.
            recentVictim = other;
            return;
        }

        // This quotient is a cosine only if the facing vector has length 1. Clamping to [-1, 1]
        // keeps acos from returning NaN when rounding pushes it slightly out of range. Example:
        // with facing (0,0,1), a target 4 blocks straight ahead gives cosine 1 and angle 0, and a
        // target 4 blocks to the side gives cosine 0 and 90 degrees.
        double cosine = (facingX * towardX + facingY * towardY + facingZ * towardZ) / reach;
        compareByAngle(other, AngleUnits.degrees(Math.acos(Math.max(-1.0, Math.min(1.0, cosine)))));
    }

    private boolean sharesWorldWith(PlayerSample other) {
        return !other.player().equals(viewer.player()) && other.freshAt(now) && other.world().equals(viewer.world());
    }

    // Keep the player closest to the crosshair; an angle tie goes to the lower entity id.
    private void compareByAngle(PlayerSample other, double angle) {
        // Exactly 90 degrees is kept, so only players behind the plane through the eye square to
        // the facing are dropped.
        if (angle > HALF_VIEW_CONE) {
            return;
        }
        // The id tie-break makes the pick independent of the order in which the board visits
        // samples.
        boolean closer = nearestToCrosshair == null
                || angle < nearestAngle
                || (angle == nearestAngle && other.entityNumber() < nearestToCrosshair.entityNumber());
        if (closer) {
            nearestToCrosshair = other;
            nearestAngle = angle;
        }
    }

    /**
     * Kind codes are TargetChoice.FROM_LAST_ATTACK for a recent victim, TargetChoice.FROM_VIEW
     * for a crosshair pick and TargetChoice.FROM_NOTHING for none; the crowd count goes with every
     * outcome.
     */
    private TargetChoice outcome() {
        if (recentVictim != null) {
            return new TargetChoice(recentVictim, TargetChoice.FROM_LAST_ATTACK, crowd);
        }
        if (nearestToCrosshair != null) {
            return new TargetChoice(nearestToCrosshair, TargetChoice.FROM_VIEW, crowd);
        }
        return new TargetChoice(null, TargetChoice.FROM_NOTHING, crowd);
    }
}
