package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

/**
 * An interpolation from a start box toward a target point over a fixed
 * number of steps, whose start is kept within the distance the target could
 * cover given its motion, or the largest teleport jump when one is known.
 */
public final class MovingInterpolation implements Interpolation {
    private static final int STEPS = 3;
    private static final double HORIZONTAL_FLOOR = 0.05;
    private static final double VERTICAL_FLOOR = 0.08;

    private final SteppedBoxes boxes;
    private final Vec3 target;
    private final Vec3 range;
    private final boolean toTeleport;

    public MovingInterpolation(Box from, Vec3 target, Vec3 motion,
                               Vec3 toTeleport, ClientQuirks quirks) {
        this.target = target;
        // Clients that skip ticks start with the full step range 0..STEPS. Others start at step 0,
        // the start box alone.
        this.boxes = new SteppedBoxes(from, Box.at(target), STEPS, 0,
                quirks.skipsTicks() ? STEPS : 0);
        // The reach per axis comes from the signed motion, so negative or small motion falls to
        // the floor. For motion.x 0.2 the reach is 3*0.2*1.1+0.001 = 0.661; for 0 it is
        // 3*0.05*1.1+0.001 = 0.166.
        double hr = STEPS * Math.max(motion.x(), HORIZONTAL_FLOOR) * 1.1 + 0.001;
        double vr = STEPS * Math.max(motion.y(), VERTICAL_FLOOR) * 1.1 + 0.001;
        double tr = STEPS * Math.max(motion.z(), HORIZONTAL_FLOOR) * 1.1 + 0.001;
        // A teleport jump can only enlarge the reach, never shrink it.
        if (toTeleport != null) {
            hr = Math.max(hr, toTeleport.x() + 0.001);
            vr = Math.max(vr, toTeleport.y() + 0.001);
            tr = Math.max(tr, toTeleport.z() + 0.001);
        }
        this.range = new Vec3(hr, vr, tr);
        // Both fields must be set before clampToReach(), which reads them.
        this.toTeleport = toTeleport != null;
        clampToReach();
    }

    @Override
    public void advance() {
        boxes.advance();
    }

    @Override
    public void advanceWithLow() {
        boxes.advanceWithLow();
    }

    @Override
    public Box possible() {
        return boxes.possible();
    }

    @Override
    public void widenStart(Box box) {
        boxes.start(boxes.start().union(box));
        // The start is clamped again after widening, so the union cannot reach past the range.
        clampToReach();
    }

    /**
     * Pulls the start back into the range around the target on every axis.
     * Where an axis does not overlap that range at all, it collapses onto the
     * target, or keeps the start's own bound after a teleport.
     */
    private void clampToReach() {
        final Box start = boxes.start();
        final Vec3 l = start.low();
        final Vec3 h = start.high();
        boxes.start(new Box(
                clampedLow(l.x(), h.x(), target.x(), range.x()),
                clampedLow(l.y(), h.y(), target.y(), range.y()),
                clampedLow(l.z(), h.z(), target.z(), range.z()),
                clampedHigh(l.x(), h.x(), target.x(), range.x()),
                clampedHigh(l.y(), h.y(), target.y(), range.y()),
                clampedHigh(l.z(), h.z(), target.z(), range.z())));
    }

    private double clampedLow(double low, double high, double target, double range) {
        final double clamped = Math.max(low, target - range);
        // The start interval lies wholly outside target±range on this axis. Example: start 5..6,
        // target 0, reach 1.
        if (clamped > Math.min(high, target + range)) {
            return this.toTeleport ? low : target;
        }
        return clamped;
    }

    private double clampedHigh(double low, double high, double target, double range) {
        final double clamped = Math.min(high, target + range);
        if (Math.max(low, target - range) > clamped) {
            return this.toTeleport ? high : target;
        }
        return clamped;
    }
}
