/*
 * Moves each bound of a start box linearly toward a target box over a fixed number of steps, and
 * answers the union of the boxes for a window of steps from low through high. The union is built
 * lazily and cached in possible. Replacing the start or moving the window clears that cache, so
 * the next possible() call recomputes it. Step 0 is the start box itself and step steps is the
 * target box.
 */
package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;

/** Per-step boxes moving from a start toward a target. */
final class SteppedBoxes {
    private Box start;
    private final Box target;
    private final int steps;
    /**
     * The window of steps the union covers, where 0 is the start and steps is the target.
     */
    private int low;
    private int high;
    /**
     * The cached union, or null when it must be rebuilt.
     */
    private Box possible;

    SteppedBoxes(Box start, Box target, int steps, int low, int high) {
        this.start = start;
        this.target = target;
        this.steps = steps;
        this.low = low;
        this.high = high;
    }

    Box start() {
        return this.start;
    }

    void start(Box box) {
        this.start = box;
        // Drops the cache because every step's box depends on the start.
        this.possible = null;
    }

    Box target() {
        return this.target;
    }

    void advance() {
        moveTo(this.low, this.steps);
    }

    void advanceWithLow() {
        // With steps 3 and low 1, low becomes 2 and high 3. Once low reaches 3 it stays there, so
        // the window holds only the target box.
        moveTo(Math.min(this.low + 1, this.steps), this.steps);
    }

    private void moveTo(int low, int high) {
        // Only a real change drops the cache, so repeated calls keep the cached union.
        if (low != this.low || high != this.high) {
            this.low = low;
            this.high = high;
            this.possible = null;
        }
    }

    /** The union of the boxes from step {@code low} through step {@code high}, cached until it changes. */
    Box possible() {
        if (this.possible == null) {
            this.possible = unionOfSteps();
        }
        return this.possible;
    }

    private Box unionOfSteps() {
        final double sxl = this.start.low().x();
        final double syl = this.start.low().y();
        final double szl = this.start.low().z();
        final double sxh = this.start.high().x();
        final double syh = this.start.high().y();
        final double szh = this.start.high().z();
        final double txl = this.target.low().x();
        final double tyl = this.target.low().y();
        final double tzl = this.target.low().z();
        final double txh = this.target.high().x();
        final double tyh = this.target.high().y();
        final double tzh = this.target.high().z();
        double xl = bound(sxl, txl, this.low);
        double yl = bound(syl, tyl, this.low);
        double zl = bound(szl, tzl, this.low);
        double xh = bound(sxh, txh, this.low);
        double yh = bound(syh, tyh, this.low);
        double zh = bound(szh, tzh, this.low);
        // Each axis keeps the lowest low bound and the highest high bound across the window's
        // steps.
        for (int i = this.low + 1; i <= this.high; i++) {
            xl = Math.min(xl, bound(sxl, txl, i));
            yl = Math.min(yl, bound(syl, tyl, i));
            zl = Math.min(zl, bound(szl, tzl, i));
            xh = Math.max(xh, bound(sxh, txh, i));
            yh = Math.max(yh, bound(syh, tyh, i));
            zh = Math.max(zh, bound(szh, tzh, i));
        }
        return new Box(xl, yl, zl, xh, yh, zh);
    }

    /** A coordinate interpolated linearly from start toward target after the given step. */
    private double bound(double start, double target, int step) {
        // With start 0, target 3 and steps 3, d is 1, so step 2 yields 2.
        final double d = (target - start) / this.steps;
        return start + step * d;
    }
}
