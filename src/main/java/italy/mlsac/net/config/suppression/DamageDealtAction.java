package italy.mlsac.net.config.suppression;

/** Reduces the player's damage dealt by {@code percent}% for {@code seconds} seconds. */
public record DamageDealtAction(int stage, int percent, int seconds) implements SuppressionAction, TimedAction {
    /**
     * Parsed with percent 5..100 and seconds 1..3600.
     */
    public static final String TYPE = "damage_dealt";
    @Override public String kindKey() { return TYPE; }
}
