package italy.mlsac.net.response;

/**
 * One stage of the damage-reduction mechanism: the buffer that arms it,
 * the percent of incoming damage cut, and how many seconds the cut lasts.
 *
 * @param buffer      the bar the buffer must reach to arm the stage
 * @param cutPercent  the percent of incoming damage removed while running
 * @param lastsSeconds how long each crossing keeps the cut in force
 * @param enabled     a disabled stage never runs
 */
public record ReductionStage(
        double buffer,
        double cutPercent,
        int lastsSeconds,
        boolean enabled) {

    /** The latch that tracks this stage's crossings. */
    public String latchName() {
        // The name comes from the buffer alone, so two stages with the same buffer share one
        // latch. The double prints in full, for example "dr-10.0".
        return "dr-" + buffer;
    }

    /** The cut, clamped to 0–100. */
    public double clampedPercent() {
        // Example: 120 becomes 100 and -5 becomes 0.
        return Math.max(0.0, Math.min(100.0, cutPercent));
    }

    /** Would this stage ever do anything? */
    public boolean usable() {
        // This tests the raw cutPercent. A cut above 100 is usable and gets clamped later; zero or
        // negative never runs.
        return enabled && buffer > 0.0 && lastsSeconds > 0 && cutPercent > 0.0;
    }
}
