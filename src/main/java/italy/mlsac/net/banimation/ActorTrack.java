package italy.mlsac.net.banimation;

import java.util.List;
import java.util.Optional;

/**
 * One cast actor's world-space movement: cues resolved against the victim, walks and flights stepped
 * tick by tick, each change reported as an {@link AnimationCue}.
 */
final class ActorTrack {

    private final ActorSpec spec;
    private final SpotFinder spots;
    /**
     * Null while no actor is present. Most cues are then ignored.
     */
    private Placement at;
    private Point stride = new Point(0, 0, 0);
    private int strideLeft;
    private int flightLeft;
    private double flightHeight;
    private double diveSlope;
    private boolean diving;
    /**
     * −1 means no blast yet. An explosion restarts it at 0, and it then ages on every walk, even
     * after removal.
     */
    private int blastAge = -1;
    private boolean unseen;

    ActorTrack(ActorSpec spec) {
        this(spec, SpotFinder.NONE);
    }

    ActorTrack(ActorSpec spec, SpotFinder spots) {
        this.spec = spec;
        this.spots = spots;
    }

    Optional<Point> position() {
        return Optional.ofNullable(at).map(Placement::point);
    }

    /** Places the actor above the victim without showing it; its removal is not reported either. */
    void arriveUnseen(Placement victim, double lift) {
        // Pitch 0, facing the victim's way. Any walk or flight under way is cancelled.
        at = new Placement(victim.point().plus(0, lift, 0), victim.yaw(), 0);
        unseen = true;
        strideLeft = 0;
        flightLeft = 0;
    }

    /**
     * The per-tick stepping: a blast's age, then a flight step or a walk step if one is under way.
     */
    void walk(Placement victim, List<AnimationCue> out) {
        // Aged before the presence check, so a blast keeps aging after its actor is removed.
        if (blastAge >= 0) {
            out.add(new AnimationCue.BlastAged(++blastAge));
        }
        if (at == null) {
            return;
        }
        // A flight takes the whole tick; a walk only runs when no flight is left.
        if (flightLeft > 0) {
            fly(victim, out);
            return;
        }
        if (strideLeft > 0) {
            strideLeft--;
            at = new Placement(at.point().plus(stride), at.yaw(), at.pitch());
            out.add(new AnimationCue.ActorMoved(at));
        }
    }

    /**
     * Translates one actor cue into world terms.
     */
    void play(ActorCue cue, Placement victim, int rollsLeft, List<AnimationCue> out) {
        switch (cue.action()) {
            case SPAWN -> spawn(cue.pose(), victim, out);
            // Hiding needs no actor present. For example, 20 ticks remaining hides the victim for
            // 60.
            case SWALLOW_VICTIM -> out.add(new AnimationCue.VictimHidden(rollsLeft + HIDDEN_AFTER_END_TICKS));
            case REMOVE -> remove(out);
            default -> {
                if (at != null) {
                    act(cue, victim, out);
                }
            }
        }
    }

    private void spawn(ActorPose pose, Placement victim, List<AnimationCue> out) {
        // A second SPAWN neither moves the actor nor reports it again.
        if (at != null) {
            return;
        }
        double yaw = Math.toRadians(victim.yaw());
        // Yaw 0 faces +z. Offsetting by (sin, −cos) × distance lands behind the victim; for
        // example, yaw 0 and distance 3 put it at z − 3.
        Point spawnPoint =
                victim.point().plus(Math.sin(yaw) * spec.distanceBehind(), 0, -Math.cos(yaw) * spec.distanceBehind());
        if (spec.kind().flies()) {
            // Yaw is taken from the ground-level spawn point, so the flyer turns toward the victim
            // horizontally.
            at = new Placement(spawnPoint.plus(0, spec.height(), 0), yawToward(spawnPoint, victim.point()), 0);
        } else {
            /* A ground kind takes a spot near the victim if one is found, facing it; otherwise it
             * stands behind the victim, looking the same way. */
            Optional<Point> spot = spots.near(victim, spec.distanceBehind());
            Point feet = spot.orElse(spawnPoint);
            at = new Placement(feet, spot.isPresent() ? yawToward(feet, victim.point()) : victim.yaw(), 0);
        }
        out.add(new AnimationCue.ActorSpawned(spec.kind(), at, pose));
    }

    private void remove(List<AnimationCue> out) {
        if (at == null) {
            return;
        }
        at = null;
        strideLeft = 0;
        flightLeft = 0;
        // An actor placed unseen leaves unseen; the flag is cleared for the next spawn.
        if (unseen) {
            unseen = false;
        } else {
            out.add(new AnimationCue.ActorRemoved());
        }
    }

    private void act(ActorCue cue, Placement victim, List<AnimationCue> out) {
        switch (cue.action()) {
            case POSE -> out.add(new AnimationCue.ActorPosed(cue.pose()));
            case FACE_VICTIM -> face(victim, out);
            case STEP -> step(cue, victim, out);
            case ATTACK -> out.add(new AnimationCue.ActorGestured(ActorGesture.ATTACK));
            case SHAKE_TENDRILS -> out.add(new AnimationCue.ActorGestured(ActorGesture.SHAKE_TENDRILS));
            case SONIC_BOOM -> out.add(new AnimationCue.ActorGestured(ActorGesture.SONIC_BOOM));
            case TURN_VICTIM -> turnVictim(victim, out);
            case EXPLODE -> {
                blastAge = 0;
                out.add(new AnimationCue.BlastAt(at.point()));
            }
            case FLY_TO_VICTIM -> {
                // At least one tick, which also keeps the division by flightLeft in fly defined.
                flightLeft = Math.max(1, cue.ticks());
                flightHeight = cue.height();
                // A slope of 0 selects straight-line flight in fly.
                diveSlope = 0;
                strideLeft = 0;
            }
            case STRIKE_VICTIM -> {
                // Reset so each strike starts with its level stretch.
                diving = false;
                flightLeft = Math.max(1, cue.ticks());
                flightHeight = cue.height();
                double angle = cue.diveAngle() > 0 ? cue.diveAngle() : DEFAULT_DIVE_ANGLE;
                // The clamp to 5–85 degrees keeps the slope finite and positive. The default of 35
                // degrees gives about 0.70.
                diveSlope = Math.tan(Math.toRadians(Math.max(5, Math.min(85, angle))));
                strideLeft = 0;
            }
            default -> {
                /* SPAWN, SWALLOW_VICTIM and REMOVE are handled in play. */
            }
        }
    }

    private void fly(Placement victim, List<AnimationCue> out) {
        // Re-aimed every tick, so the flight follows a moving victim.
        Point goal = victim.point().plus(0, flightHeight, 0);
        Point from = at.point();
        Point next = diveSlope > 0 ? strikeStep(from, goal, flightLeft)
                : from.plus(new Point(goal.x() - from.x(), goal.y() - from.y(), goal.z() - from.z())
                        .times(1.0 / flightLeft));
        flightLeft--;
        Point motion = new Point(next.x() - from.x(), next.y() - from.y(), next.z() - from.z());
        // With no horizontal or no overall motion, the previous yaw or pitch is kept rather than
        // snapping to 0.
        float yaw = Math.hypot(motion.x(), motion.z()) < 1e-6 ? at.yaw() : yawToward(from, next);
        float pitch = motion.length() < 1e-6
                ? at.pitch()
                : (float) -Math.toDegrees(Math.atan2(motion.y(), Math.hypot(motion.x(), motion.z())));
        at = new Placement(next, yaw, pitch);
        out.add(new AnimationCue.ActorMoved(at));
    }

    /**
     * One tick of a strike: level flight until the remaining drop can be covered at the dive angle,
     * then a straight dive onto the goal. Once diving, or when no level stretch is left, the actor
     * moves straight toward the goal.
     */
    private Point strikeStep(Point from, Point goal, int ticksLeft) {
        double dx = goal.x() - from.x(), dz = goal.z() - from.z();
        double horizontal = Math.hypot(dx, dz);
        double totalDrop = from.y() - goal.y();
        // The horizontal run needed to lose the drop at the dive slope. For example, a drop of 7
        // at slope 0.7 needs 10 blocks.
        double glideSpan = Math.max(0, totalDrop) / diveSlope;
        // A goal level or above, directly beneath, or already within the run gets a straight line.
        if (diving || horizontal <= glideSpan || totalDrop <= 0 || horizontal < 1e-6) {
            diving = true;
            return from.plus(new Point(dx, goal.y() - from.y(), dz).times(1.0 / ticksLeft));
        }
        double glide = horizontal - glideSpan;
        double stoopLength = Math.hypot(glideSpan, totalDrop);
        // The remaining path is split evenly. For example, a glide of 20 plus a stoop of √(10² +
        // 7²) ≈ 12.21 over 10 ticks gives about 3.22 per tick.
        double stride = (glide + stoopLength) / ticksLeft;
        double unitX = dx / horizontal, unitZ = dz / horizontal;
        // The whole tick fits in the level stretch.
        if (stride <= glide) {
            return from.plus(unitX * stride, 0, unitZ * stride);
        }
        diving = true;
        // The part of the stride beyond the glide is spent along the dive line, as a fraction of
        // its length.
        double intoStoop = (stride - glide) / stoopLength;
        Point over = from.plus(unitX * glide, 0, unitZ * glide);
        return over.plus(unitX * glideSpan * intoStoop, -totalDrop * intoStoop, unitZ * glideSpan * intoStoop);
    }

    private void face(Placement victim, List<AnimationCue> out) {
        at = new Placement(at.point(), yawToward(at.point(), victim.point()), 0);
        out.add(new AnimationCue.ActorMoved(at));
    }

    private void step(ActorCue cue, Placement victim, List<AnimationCue> out) {
        Point toVictim = new Point(victim.point().x() - at.point().x(), 0, victim.point().z() - at.point().z());
        double gap = toVictim.length();
        // Standing on the victim horizontally: no walk and no turn.
        if (gap < 1e-6) {
            return;
        }
        /* Clamped: the walk never goes past the victim. */
        int ticks = Math.max(1, cue.ticks());
        // Horizontal only. For example, a gap of 4 with distance 6 over 8 ticks moves 0.5 a tick.
        stride = toVictim.times(Math.min(cue.distance(), gap) / gap / ticks);
        strideLeft = ticks;
        // Facing is reported at once; the strides follow in later walks.
        face(victim, out);
    }

    private void turnVictim(Placement victim, List<AnimationCue> out) {
        Point eyes = victim.point().plus(0, ActorTrack.EYE_HEIGHT, 0);
        Point head = at.point().plus(0, spec.kind().headHeight(), 0);
        double horizontal = Math.hypot(head.x() - eyes.x(), head.z() - eyes.z());
        float pitch = (float) -Math.toDegrees(Math.atan2(head.y() - eyes.y(), horizontal));
        // The victim keeps its position and turns toward the actor, its pitch aimed from its eyes
        // to the actor's head.
        out.add(new AnimationCue.MovedTo(new Placement(victim.point(), yawToward(victim.point(), at.point()), pitch)));
    }

    static float yawToward(Point from, Point to) {
        // Yaw 0 faces +z and 90 faces −x. For example, a target due +x gives −90.
        return (float) Math.toDegrees(Math.atan2(-(to.x() - from.x()), to.z() - from.z()));
    }

    /** Where a victim's eyes are above its feet. */
    static final double EYE_HEIGHT = 1.62;

    /** Ticks the victim stays hidden after the cast ends. */
    static final int HIDDEN_AFTER_END_TICKS = 40;

    /** The default dive angle above the horizontal. */
    static final double DEFAULT_DIVE_ANGLE = 35;
}
