/*
 * Turns one player's input stream into tick rows and click rows. Movement packets and client tick
 * ends both go through makeRow, which detects segment breaks, updates look and position, searches
 * for an aimed target, measures it through the rewind lens, resolves pending clicks and sends a
 * TickRow to the sink. Attacks are queued as pending clicks and resolved against the next row that
 * takes input, or without a row on a segment break or finish. Server ticks advance the tick
 * counter and the fight window, and run the wall checks that rows enqueue for their occlusion
 * cells.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.compensation.ClientSightRewind;
import italy.mlsac.net.pipeline.compensation.TargetMeasurement;
import italy.mlsac.net.pipeline.geometry.AimRelation;
import italy.mlsac.net.pipeline.geometry.LookPair;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.input.AttackPacket;
import italy.mlsac.net.pipeline.input.MovementPacket;
import italy.mlsac.net.pipeline.occlusion.OcclusionCell;
import italy.mlsac.net.pipeline.occlusion.OcclusionKind;
import italy.mlsac.net.pipeline.occlusion.OcclusionQueue;
import italy.mlsac.net.pipeline.occlusion.WallCheckRequest;
import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.player.ServerSamples;
import italy.mlsac.net.pipeline.rotation.RotationChain;
import italy.mlsac.net.pipeline.rotation.RotationStep;

import java.util.UUID;

public final class RowProducer {
    /**
     * A gap of more than one second between row timestamps, or a timestamp earlier than the last
     * row, starts a new segment.
     */
    private static final long SEGMENT_GAP_NANOS = 1_000_000_000L;
    /**
     * Threshold on the sum of absolute axis differences: a move of 5, 3 and 1 blocks sums to 9,
     * which exceeds 8 and counts as a jump.
     */
    private static final double JUMP_DISTANCE = 8.0;
    /**
     * A fight lasts while at most 80 server ticks have passed since the last hit on a tracked
     * player.
     */
    private static final int COMBAT_TICKS = 80;
    /**
     * Cap for ticksSincePlayerAttack; at this value no recent hit is known.
     */
    private static final int SATURATION = 255;

    private final UUID player;
    private final long start;
    private final RowSink sink;
    private final ServerSamples samples;
    private final ClientSightRewind lens;
    private final OcclusionQueue occlusion;
    private final ClickResolver clicks;

    private final RotationChain chain = new RotationChain();
    private final AttackMemory memory = new AttackMemory();
    private final AimedTargetSearch targetSearch = new AimedTargetSearch(memory);
    private final CrosshairHoldClock view = new CrosshairHoldClock();
    private final RowCounters counters = new RowCounters();

    /* Server ticks seen so far. */
    private long gameTick;
    /* The number of the next tick row. */
    private long nextRow;
    /* The segment a row belongs to; advances on a segment break once rows exist. */
    private long segmentOrdinal;
    /**
     * Timestamp of the last row, used for dtMillis and gap detection; meaningful only once
     * rowWritten is true.
     */
    private long lastRowTime;
    private boolean rowWritten;
    /**
     * Set by segmentBreak and consumed by the next row, which bumps segmentOrdinal only if rows
     * already exist.
     */
    private boolean newSegmentRequested;
    private final NoPacketRowInput noPacketInput;

    /**
     * Starts saturated, so no fight is active until the first hit on a tracked player.
     */
    private int ticksSincePlayerAttack = SATURATION;
    private boolean lookKnown;
    private float yaw;
    private float pitch;
    private Vec3 position;
    /**
     * Set by a confirmed teleport; the next real packet clears it, so only that packet can be
     * treated as the echo, and only if it carries rotation.
     */
    private boolean echoMarker;
    private boolean groundedBefore;
    /**
     * Once any client tick end has been seen, rows report the tick end count instead of -1.
     */
    private boolean endMarkersSeen;
    /**
     * Starts true, so the first tick end never makes a no-move row; a tick end row also needs an
     * earlier row and a known look.
     */
    private boolean movementSinceTickEnd = true;

    public RowProducer(UUID player, long start, RowSink sink, ServerSamples samples,
                       ClientSightRewind lens, OcclusionQueue occlusion, NoPacketRowInput noPacketInput) {
        this.player = player;
        this.noPacketInput = noPacketInput;
        this.start = start;
        this.sink = sink;
        this.samples = samples;
        this.lens = lens;
        this.occlusion = occlusion;
        this.clicks = new ClickResolver(player, start, lens, occlusion, sink);
    }

    /** Server tick end: advances the tick counter, then runs the wall checks of the tick that ended. */
    public void gameTick() {
        // The ended tick is captured before the increment, because rows made during it carry the
        // old gameTick value.
        long rowTick = gameTick;
        gameTick++;
        // Saturating add: 255 stays 255, while 80 becomes 81, which ends the fight window.
        ticksSincePlayerAttack = Math.min(SATURATION, ticksSincePlayerAttack + 1);
        occlusion.runAll(rowTick);
    }

    public void movement(MovementPacket packet) {
        movementSinceTickEnd = true;
        makeRow(packet, RowOrigin.MOVEMENT_PACKET);
    }

    /**
     * Tick end from the client: if no movement packet arrived since the last one,
     * a row is made from the held look and position state.
     */
    public void noMoveTick(long nanos) {
        endMarkersSeen = true;
        if (!movementSinceTickEnd && rowWritten && lookKnown) {
            makeRow(MovementPacket.noMoveTick(player, nanos, yaw, pitch, groundedBefore), RowOrigin.TICK_END);
        }
        movementSinceTickEnd = false;
        // Counted after the row is made, so a tick end row reports only the tick ends before it.
        counters.noMoveTick();
    }

    private boolean engagedInFight() {
        return ticksSincePlayerAttack <= COMBAT_TICKS;
    }

    public void teleportConfirmed() {
        echoMarker = true;
    }

    public void swing(long nanos) {
        counters.swing();
        memory.swung(nanos);
    }

    public void slotChanged() {
        counters.slotChange();
        memory.slotChanged();
    }

    public void attack(AttackPacket packet) {
        long nanos = packet.nanos();
        // Attacks stamped before the recording start are ignored, as makeRow ignores early
        // packets.
        if (nanos < start) {
            return;
        }
        PlayerSample target = samples.board().byEntity(packet.entityNumber());
        PlayerSample current = samples.current(player);
        // The own sample is attached only when it is fresh at the attack time; otherwise the click
        // carries null.
        PlayerSample own = current != null && current.freshAt(nanos) ? current : null;
        // The click keeps the current position, grounded state and a memory snapshot, because it
        // is resolved later against the next input row.
        clicks.add(new PendingClick(nanos, packet.entityNumber(), packet.cancelled(),
                target, own, position, groundedBefore, memory.snapshot(nanos)));
        DebugTally.count(target != null ? "ultra.hit-on-tracked-player" : "ultra.hit-without-tracked-player");
        /* Only a hit on a tracked player opens a fight. */
        if (target != null && !engagedInFight()) {
            DebugTally.count("ultra.fight-start");
            DebugTally.trace(player, () -> "Ultra fight started");
            sink.fightStarted();
        }
        if (target != null) {
            ticksSincePlayerAttack = 0;
        }
        counters.attack(target != null);
        // Memory records the attack with its player, null for an untracked entity; the target
        // search reads the same memory.
        memory.attacked(nanos, target == null ? null : target.player());
    }

    public void serverTeleported() {
        segmentBreak();
        // Dropping the position means no jump check or move delta spans the teleport.
        position = null;
    }

    public void discontinuity() {
        segmentBreak();
        // Unlike a server teleport, a discontinuity also drops the look, the remembered target and
        // the fight window.
        lookKnown = false;
        position = null;
        memory.forgetTarget();
        ticksSincePlayerAttack = SATURATION;
    }

    public void finish() {
        // Pending clicks are resolved without a row before the wall-check queue is abandoned.
        clicks.resolveWithoutRow(segmentOrdinal, gameTick, currentLook(), yaw, pitch);
        occlusion.abandon();
    }

    private LookPair currentLook() {
        // With no new packet, the current look fills both the current and the last-packet halves
        // of the pair.
        return lookKnown ? new LookPair(yaw, pitch, yaw, pitch) : null;
    }

    private void segmentBreak() {
        // Clicks still pending belong to the old segment, so they are resolved now with its
        // ordinal and tick.
        clicks.resolveWithoutRow(segmentOrdinal, gameTick, currentLook(), yaw, pitch);
        // The ordinal is bumped lazily by the next row, so a break before any row, or several
        // breaks in a row, do not skip numbers.
        newSegmentRequested = true;
        chain.severRotation();
        sink.segmentBroken();
        view.forget();
        echoMarker = false;
    }

    private void makeRow(MovementPacket packet, RowOrigin origin) {
        long now = packet.nanos();
        if (now < start) {
            return;
        }
        if (!packet.finite()) {
            return;
        }

        boolean echo = echoMarker && packet.carriesRotation() && !origin.noPacket();
        // Cancelled packets and packets without position never count as a jump; after a jump the
        // packet's coordinates are not taken.
        boolean jumped = !packet.cancelled() && position != null && packet.carriesPosition()
                && Math.abs(packet.x() - position.x()) + Math.abs(packet.y() - position.y()) + Math.abs(packet.z() - position.z()) > JUMP_DISTANCE;

        // A teleport echo breaks the segment before anything is measured, so this row opens the
        // new segment.
        if (echo) {
            segmentBreak();
            position = null;
        }
        // Example: last row at 1.0 s and this one at 2.5 s is a 1.5 s gap and breaks the segment;
        // a gap of exactly one second does not.
        if (rowWritten && (now < lastRowTime || now - lastRowTime > SEGMENT_GAP_NANOS)) {
            segmentBreak();
        }

        boolean rowExisted = rowWritten;
        // The very first row also opens a segment, and its ordinal stays 0.
        boolean newSegment = !rowWritten || newSegmentRequested;
        if (newSegmentRequested) {
            if (rowWritten) {
                segmentOrdinal++;
            }
            newSegmentRequested = false;
        }
        // 0 on a segment's first row; otherwise nanos become millis, so 50,000,000 ns gives 50.0.
        double dtMillis = newSegment ? 0 : (now - lastRowTime) / 1_000_000.0;

        PlayerSample me = samples.current(player);
        boolean selfFresh = me != null && me.freshAt(now);
        // After a jump, the held position is reset to the server's feet position when a fresh
        // sample exists.
        if (jumped && selfFresh) {
            position = me.feet();
        }

        // The look update runs before updatePosition, so LookUpdate captures the position held
        // before this packet as previousPosition.
        LookUpdate lookUpdate = updateLook(packet, origin, me, selfFresh);
        MoveDelta move = updatePosition(packet, newSegment, !jumped && !packet.cancelled());
        // The previous position is kept only for a valid move delta, so a previous eye exists only
        // for continuous movement.
        Vec3 previousPosition = move.valid() ? lookUpdate.previousPosition() : null;

        // Aim uses the held position, falling back to the server's feet; the eye sample is the
        // fresh sample moved there.
        Vec3 aimPosition = position != null ? position : selfFresh ? me.feet() : null;
        PlayerSample eye = selfFresh && aimPosition != null
                ? me.movedTo(aimPosition.x(), aimPosition.y(), aimPosition.z()) : null;
        PlayerSample previousEye = selfFresh && previousPosition != null
                ? me.movedTo(previousPosition.x(), previousPosition.y(), previousPosition.z()) : null;

        // Without a known look, no search runs and the row has no measurement or look pair.
        TargetChoice choice = lookKnown ? targetSearch.run(eye, yaw, pitch, samples.board(), now) : TargetChoice.NONE;
        LookPair look = lookKnown ? new LookPair(yaw, pitch, lookUpdate.yawAtLastPacket(), lookUpdate.pitchAtLastPacket()) : null;
        TargetMeasurement measurement = choice.target() == null
                ? TargetMeasurement.NONE
                : lens.measure(player, eye, choice.target(), now, look);

        boolean changed = view.update(choice.target() == null ? null : choice.target().player(), now,
                measurement.valid() && measurement.hit().mainEyeHit());
        AimRelation aim = measurement.valid()
                ? AimRelation.between(eye.eye(), measurement.lens().tight(), yaw, pitch)
                : AimRelation.NONE;
        OnTarget onTarget = view.onTarget(now);

        // Only an origin that takes input resolves clicks against this row, and only then are
        // counters and memory reset afterwards.
        boolean takesInput = noPacketInput.takesInput(origin);
        if (takesInput) {
            clicks.resolveWithRow(new RowContext(nextRow, segmentOrdinal, gameTick, now,
                    origin.rotationSource(), eye, previousEye, choice.target(), measurement,
                    aim, onTarget, lookUpdate.step(), look, yaw, pitch));
            // Air swings go to memory before the counters are snapshotted and reset.
            memory.airSwings(counters.airSwings());
        }

        OcclusionCell cell = new OcclusionCell();
        RowTiming timing = new RowTiming(
                nextRow, segmentOrdinal, gameTick,
                now - start, dtMillis, endMarkersSeen ? counters.tickEnds() : -1,
                engagedInFight(), ticksSincePlayerAttack, memory.millisSinceAttack(now));
        PacketTraits traits = new PacketTraits(
                packet.carriesRotation(), packet.carriesPosition(), packet.grounded(),
                packet.cancelled(), echo, origin.noPacket(), yaw, pitch);
        RotationStep step = lookUpdate.step();
        // A row that takes no input reports zero counts but still the rows since the last swing;
        // its counters carry over to the next input row.
        InputCounts counts = takesInput ? counters.snapshot(memory.rowsAfterLastSwing()) : new InputCounts(0, 0, 0, 0, 0, memory.rowsAfterLastSwing());
        SelfState state = SelfState.of(selfFresh ? me : null);
        // A target switch is flagged only after an earlier row in the same segment, so a segment's
        // first row never flags one.
        TargetView targetView = new TargetView(choice.source(), changed && rowExisted && !newSegment,
                view.lockedOnMillis(now), choice.inRange());

        TickRow row = new TickRow(timing, traits, step, move, counts, state,
                targetView, measurement, cell, aim, onTarget);

        // The same cell object goes into the row and into the wall check request.
        if (eye != null && measurement.valid()) {
            occlusion.enqueue(WallCheckRequest.of(OcclusionKind.TICK, cell, eye, previousEye,
                    measurement.lens().possible(), measurement.lens().tight(), yaw, pitch));
        }

        sink.tickRow(row);

        // Bookkeeping advances only after the sink has the row, so the row carries the
        // pre-increment number.
        nextRow++;
        lastRowTime = now;
        rowWritten = true;

        if (takesInput) {
            counters.reset();
            memory.rowCompleted();
        }
    }

    private LookUpdate updateLook(MovementPacket packet, RowOrigin origin, PlayerSample me, boolean selfFresh) {
        boolean lookExisted = lookKnown;
        // The previous look becomes the last-packet values; if no look was known, the new look is
        // used for both.
        float yawAtLastPacket = yaw;
        float pitchAtLastPacket = pitch;

        RotationStep step;
        if (packet.carriesRotation()) {
            // Rotating packets feed the chain that yields this row's step; segmentBreak severs the
            // same chain.
            step = chain.rotate(packet.yaw(), packet.pitch());
            yaw = packet.yaw();
            pitch = packet.pitch();
            lookKnown = true;
        } else {
            step = noPacketInput.stepWithoutRotation(chain, origin);
            // Without rotation, a look is adopted from the fresh server sample only if none is
            // known and both angles are finite.
            if (!lookKnown && selfFresh && Float.isFinite(me.yaw()) && Float.isFinite(me.pitch())) {
                yaw = me.yaw();
                pitch = me.pitch();
                lookKnown = true;
            }
        }
        if (!origin.noPacket()) {
            echoMarker = false;
        }

        if (!lookExisted) {
            yawAtLastPacket = yaw;
            pitchAtLastPacket = pitch;
        }

        return new LookUpdate(step, yawAtLastPacket, pitchAtLastPacket, position);
    }

    private MoveDelta updatePosition(MovementPacket packet, boolean newSegment, boolean acceptPosition) {
        // A delta is valid only with a held position in a continuing segment, and only if a
        // carried position is accepted; a packet with no position keeps it valid with a zero
        // delta.
        boolean hadPosition = position != null && !newSegment && (!packet.carriesPosition() || acceptPosition);
        MoveDelta move = new MoveDelta(hadPosition, 0, 0, 0);
        if (hadPosition && packet.carriesPosition() && acceptPosition) {
            move = new MoveDelta(true,
                    packet.x() - position.x(),
                    packet.y() - position.y(),
                    packet.z() - position.z());
        }
        // Cancelled or jumped positions leave the held position unchanged.
        if (packet.carriesPosition() && acceptPosition) {
            position = new Vec3(packet.x(), packet.y(), packet.z());
        }
        // Grounded state is recorded even for rejected packets; no-move tick rows and clicks read
        // it.
        groundedBefore = packet.grounded();
        return move;
    }

    private record LookUpdate(RotationStep step, float yawAtLastPacket, float pitchAtLastPacket, Vec3 previousPosition) {
    }
}
