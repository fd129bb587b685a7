package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;

/**
 * An interpolation with nowhere to go: start and target are the same held
 * box, over a single step.
 */
public final class FrozenInterpolation implements Interpolation {
    private final SteppedBoxes boxes;

    public FrozenInterpolation(Box held) {
        // Step range 0..0 at first. advance() widens it to 0..1, and advanceWithLow() narrows it
        // to 1..1, the held target.
        this.boxes = new SteppedBoxes(held, held, 1, 0, 0);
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

    /** Grows the held start box to also cover the given box. */
    @Override
    public void widenStart(Box box) {
        // Only the start grows. The target stays the box given at construction, so possible() can
        // then span both.
        boxes.start(boxes.start().union(box));
    }
}
