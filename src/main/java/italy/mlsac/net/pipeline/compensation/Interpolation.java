package italy.mlsac.net.pipeline.compensation;

import italy.mlsac.net.pipeline.geometry.Box;

/**
 * The steps between a start box and a target box, and the region a target
 * may occupy over the steps currently in range.
 */
public interface Interpolation {
    /** Extends the step range up to the final step. */
    void advance();

    /** Extends the step range up to the final step, also moving its first step forward by one. */
    void advanceWithLow();

    /** Where the target can be: the union of the per-step boxes in range. */
    Box possible();

    /** Grows the start box to also cover the given box. */
    void widenStart(Box box);
}
