package italy.mlsac.net.pipeline.legacy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * One fighter's ticking model.
 *
 * <p>A hit starts a fight, which lasts until more than 40 ticks have passed without another hit.
 * Apart from the sliding window that is handed out, the model keeps the history of rotations,
 * bounded at {@link #HISTORY} entries by strict FIFO (the oldest frame always exits first).</p>
 */
final class LegacyCombat {

    /** Frames evaluated at each extraction. */
    static final int WINDOW = 40;

    /** Number of consecutive rotations between two windows. */
    static final int STEP = 10;

    /** Maximum number of frames kept in the history; the oldest exits first. */
    private static final int HISTORY = 5000;

    private final LegacyRotationAnalyzer analyzer = new LegacyRotationAnalyzer();
    private final ArrayDeque<LegacyDelta> window = new ArrayDeque<>();
    /**
     * The rotations this model has seen since its creation, capped at {@link #HISTORY} records.
     */
    private final ArrayDeque<LegacyDelta> history = new ArrayDeque<>();

    private final boolean bedrock;
    /** Ticks since the last hit. */
    private volatile int ticksAfterHit = 41;
    /** Position within the current 0..{@link #STEP} cycle. */
    private int stepCounter;

    /**
     * Creates an inactive model.
     *
     * @param tagBedrock whether the fighter is a Bedrock session.
     */
    LegacyCombat(final boolean tagBedrock) {
        this.bedrock = tagBedrock;
    }

    boolean bedrock() {
        return this.bedrock;
    }

    boolean engagedInFight() {
        // The fighter is engaged from tick 0 to tick 40 after a hit, which is 41 ticks. The
        // initial value of 41 starts outside a fight.
        return this.ticksAfterHit <= 40;
    }

    /**
     * Ages the model by one tick. Once more than 40 ticks have passed since the last hit the
     * window is dropped and the step cycle restarts.
     */
    void gameTick() {
        // The counter stops at 42, so idle players never overflow it.
        if (this.ticksAfterHit <= 41) {
            this.ticksAfterHit++;
        }
        // WINDOW equals the 40-tick fight limit. Outside a fight the window is kept empty and the
        // cycle restarts.
        if (this.ticksAfterHit > WINDOW) {
            if (!this.window.isEmpty()) {
                this.window.clear();
            }
            this.stepCounter = 0;
        }
    }

    /**
     * Marks a hit. A hit outside a fight starts a new one with an empty window and a reset
     * analyzer.
     */
    void attackedPlayer() {
        // A hit during a fight keeps the window and the analyzer, and only restarts the clock.
        if (!engagedInFight()) {
            this.window.clear();
            this.analyzer.reset();
        }
        this.ticksAfterHit = 0;
    }

    /**
     * Processes one rotation.
     *
     * @param tagYaw the yaw in degrees.
     * @param tagPitch the pitch in degrees.
     * @return a snapshot of the window (oldest first) if one became due, otherwise empty.
     */
    List<LegacyDelta> rotate(final float tagYaw, final float tagPitch) {
        final LegacyDelta delta = this.analyzer.analyze(tagYaw, tagPitch);
        this.window.addLast(delta);
        // This bounds the window at WINDOW entries, dropping the oldest one.
        if (this.window.size() > WINDOW) {
            this.window.pollFirst();
        }
        this.history.addLast(delta);
        if (this.history.size() > HISTORY) {
            this.history.pollFirst();
        }
        this.stepCounter++;
        // The counter resets only on emission, so a fresh fight first emits at its 40th rotation,
        // then every 10 (50th, 60th, and so on).
        if (this.stepCounter >= STEP && this.window.size() == WINDOW) {
            this.stepCounter = 0;
            // This is a copy, so later rotations do not alter what the caller holds.
            return new ArrayList<>(this.window);
        }
        return List.of();
    }

    /**
     * Resets the analyzer and clears the window after a teleport. The combat clock is untouched.
     */
    void teleported() {
        // The step counter and the history are kept, so the next window waits for 40 new
        // rotations.
        this.analyzer.reset();
        this.window.clear();
    }

    /**
     * Copies the history accumulated so far, in recording order.
     *
     * @return the rotations seen so far, oldest first.
     */
    List<LegacyDelta> history() {
        return new ArrayList<>(this.history);
    }

}
