package italy.mlsac.net.config.suppression;

/** Amplifies the player's damage taken by {@code percent}% (100 = +100%) for {@code seconds} seconds. */
public record DamageTakenAction(int stage, int percent, int seconds) implements SuppressionAction, TimedAction {
    /**
     * Parsed with percent 5..300 and seconds 1..3600.
     */
    public static final String TYPE = "damage_taken";
    @Override public String kindKey() { return TYPE; }
}
