/*
 * Buffers an attacker's clicks and turns each one into a ClickRow once there is something to
 * measure it against. add queues a click. resolveWithRow measures every queued click against the
 * next row's eye, time and look; resolveWithoutRow measures them at each click's own time when no
 * row is available. Both go through emit, which builds the row, queues a wall check that shares
 * the row's occlusion cell, and hands the row to the sink. Both clear the queue afterwards, so
 * each click is emitted once.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.compensation.ClientSightRewind;
import italy.mlsac.net.pipeline.compensation.TargetMeasurement;
import italy.mlsac.net.pipeline.geometry.AimRelation;
import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.LookPair;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.occlusion.OcclusionCell;
import italy.mlsac.net.pipeline.occlusion.OcclusionKind;
import italy.mlsac.net.pipeline.occlusion.OcclusionQueue;
import italy.mlsac.net.pipeline.occlusion.WallCheckRequest;
import italy.mlsac.net.pipeline.player.PlayerSample;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds clicks until the row that follows them is known, then measures each against its target and emits a click
 * row. A wall check is queued for every click with a valid measurement; the oldest pending click is dropped when too
 * many are waiting.
 */
final class ClickResolver {

    /**
     * With 256 clicks waiting, the 257th add removes index 0, the oldest, before appending.
     */
    private static final int PENDING_LIMIT = 256;
    /**
     * Heights above the sample's feet from which eyeToBoxGap measures; each origin is tried at all
     * three.
     */
    private static final double[] EYE_OFFSETS = {1.62, 1.27, 0.4};

    private final UUID player;
    /**
     * Recording start; click times are stored relative to it in ClickTiming.
     */
    private final long start;
    private final ClientSightRewind lens;
    private final OcclusionQueue occlusion;
    private final RowSink sink;
    private final List<PendingClick> pending = new ArrayList<>();

    ClickResolver(UUID player, long start, ClientSightRewind lens, OcclusionQueue occlusion, RowSink sink) {
        this.player = player;
        this.start = start;
        this.lens = lens;
        this.occlusion = occlusion;
        this.sink = sink;
    }

    void add(PendingClick click) {
        if (pending.size() >= PENDING_LIMIT) {
            pending.remove(0);
            DebugTally.count("drop.pending-click-overflow");
        }
        pending.add(click);
    }

    void resolveWithRow(RowContext row) {
        for (PendingClick click : pending) {
            // A click counts as hitting the crosshair victim only when both players exist and have
            // the same player id; a null on either side makes it false.
            boolean crosshairVictim = click.target() != null
                    && row.crosshairVictim() != null
                    && row.crosshairVictim().player().equals(click.target().player());
            // Prefers the row's eye sample and falls back to the click's own sample, moved to its
            // stored position if one was kept.
            PlayerSample from = row.eye() != null ? row.eye() : click.backupEyeSample();

            TargetMeasurement measurement = TargetMeasurement.NONE;
            AimRelation aim = AimRelation.NONE;
            if (crosshairVictim) {
                // The row already measured this player, so its measurement and aim are reused.
                measurement = row.measurement();
                aim = row.aim();
            } else if (click.target() != null && from != null && row.look() != null) {
                measurement = lens.measure(player, from, click.target(), row.now(), row.look());
                aim = aimOf(measurement, from, row.yaw(), row.pitch());
            }

            // Identity comparison: the previous eye belongs only with the row's eye, so a click
            // measured from its backup sample gets no second origin.
            PlayerSample previousEye = from == row.eye() ? row.previousEye() : null;
            // Example for the wait column: a click at 1,000,000,000 ns resolved by a row at
            // 1,050,000,000 ns gives 50.0 ms.
            ClickTiming timing = new ClickTiming(
                    row.rowOrdinal(),
                    row.segmentOrdinal(),
                    row.gameTick(),
                    click.nanos() - start,
                    (row.now() - click.nanos()) / 1_000_000.0,
                    row.rotationSource()
            );

            emit(
                    click,
                    timing,
                    crosshairVictim,
                    measurement,
                    aim,
                    crosshairVictim ? row.onTarget() : OnTarget.NONE,
                    from,
                    previousEye,
                    row.yaw(),
                    row.pitch(),
                    row.step().yawTurn(),
                    row.step().pitchTurn()
            );
        }

        pending.clear();
    }

    // Resolves the pending clicks without a row, measuring each at the click's own time from the attacker's sample.
    void resolveWithoutRow(long segmentOrdinal, long gameTick, LookPair look, float yaw, float pitch) {
        for (PendingClick click : pending) {
            PlayerSample from = click.backupEyeSample();
            TargetMeasurement measurement = TargetMeasurement.NONE;
            AimRelation aim = AimRelation.NONE;
            if (click.target() != null && from != null && look != null) {
                // Uses click.nanos rather than a row time, since no row exists; a null look skips
                // the measurement.
                measurement = lens.measure(player, from, click.target(), click.nanos(), look);
                aim = aimOf(measurement, from, yaw, pitch);
            }

            // A row of -1, a wait of -1.0 and rotation source 0 mark a click resolved without a
            // row, and both turns passed below are 0.0.
            ClickTiming timing = new ClickTiming(
                    -1,
                    segmentOrdinal,
                    gameTick,
                    click.nanos() - start,
                    -1.0,
                    0
            );
            emit(
                    click,
                    timing,
                    false,
                    measurement,
                    aim,
                    OnTarget.NONE,
                    from,
                    null,
                    yaw,
                    pitch,
                    0.0,
                    0.0
            );
        }

        pending.clear();
    }

    private void emit(
            PendingClick click,
            ClickTiming timing,
            boolean crosshairVictim,
            TargetMeasurement measurement,
            AimRelation aim,
            OnTarget onTarget,
            PlayerSample from,
            PlayerSample previousEye,
            float yaw,
            float pitch,
            double yawTurn,
            double pitchTurn
    ) {
        // The same cell instance goes into the row and into the wall-check request below, which is
        // how the check's result reaches the row.
        OcclusionCell cell = new OcclusionCell();

        ClickRow row = new ClickRow(
                timing,
                new ClickTarget(click.entityNumber(), click.cancelled(), click.target() != null, crosshairVictim),
                measurement,
                cell,
                aim,
                onTarget,
                click.history(),
                AttackerState.of(click.own(), click.grounded()),
                eyeToBoxGap(from, previousEye, measurement),
                yaw,
                pitch,
                yawTurn,
                pitchTurn
        );

        // The wall check fills the row's occlusion cell later, and only for a measured target.
        if (from != null && measurement.valid()) {
            occlusion.enqueue(WallCheckRequest.of(
                    OcclusionKind.CLICK,
                    cell,
                    from,
                    previousEye,
                    measurement.lens().possible(),
                    measurement.lens().tight(),
                    yaw,
                    pitch
            ));
        }

        sink.clickRow(row);
    }

    private static AimRelation aimOf(TargetMeasurement measurement, PlayerSample from, float yaw, float pitch) {
        if (!measurement.valid()) {
            return AimRelation.NONE;
        }
        // Aim is taken from the eye to the tight box, while eyeToBoxGap prefers the possible box.
        return AimRelation.between(from.eye(), measurement.lens().tight(), yaw, pitch);
    }

    private static double eyeToBoxGap(PlayerSample from, PlayerSample previousEye, TargetMeasurement measurement) {
        // -1 marks a click with no eye sample or no valid measurement.
        if (from == null || !measurement.valid()) {
            return -1.0;
        }
        // Uses the possible box when it is present, otherwise the tight box.
        Box box = measurement.lens().possible() != null
                ? measurement.lens().possible()
                : measurement.lens().tight();
        double nearest = Double.POSITIVE_INFINITY;
        // Smallest gap over both eye origins and every eye height.
        List<PlayerSample> origins = previousEye == null ? List.of(from) : List.of(from, previousEye);
        for (PlayerSample origin : origins) {
            for (double offset : EYE_OFFSETS) {
                nearest = Math.min(nearest, box.gapTo(new Vec3(origin.x(), origin.y() + offset, origin.z())));
            }
        }
        return nearest;
    }
}
