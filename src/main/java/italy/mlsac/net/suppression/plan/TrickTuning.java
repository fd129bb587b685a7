package italy.mlsac.net.suppression.plan;

/**
 * How hard one trick pushes, and whether it demands a weapon.
 *
 * <p>The two velocity components are clamped to {@code [0, 10]}; NaN becomes zero. A missing
 * message becomes empty.
 */
public record TrickTuning(
        boolean bladeRequired,
        double sidewaysPush,
        double upwardPush,
        String legacyMessage
) {

    private static final double MAX_VELOCITY = 10.0;

    public TrickTuning {
        // Legacy pushes are clamped too, since from(entry) goes through this constructor.
        sidewaysPush = clamp(sidewaysPush);
        upwardPush = clamp(upwardPush);
        legacyMessage = legacyMessage == null ? "" : legacyMessage;
    }

    /** A trick the legacy file never mentioned: blade required, stock push, silent. */
    public static TrickTuning defaultsFor(TrickType type) {
        // Unmentioned tricks demand a weapon and use their stock push with no message.
        return new TrickTuning(true,
                type.profile().stockSideways(),
                type.profile().stockUpward(),
                "");
    }

    public static TrickTuning from(LegacyTrickEntry entry) {
        // A null message becomes empty and out-of-range pushes are clamped by the constructor.
        return new TrickTuning(entry.bladeRequired(), entry.sidewaysPush(), entry.upwardPush(), entry.message());
    }

    private static double clamp(double value) {
        // Checked first because Math.min and Math.max would pass NaN through.
        if (Double.isNaN(value)) {
            return 0.0;
        }
        // 12 becomes 10 and -1 becomes 0.
        return Math.max(0.0, Math.min(MAX_VELOCITY, value));
    }
}
