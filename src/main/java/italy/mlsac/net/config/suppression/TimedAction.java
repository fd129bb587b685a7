package italy.mlsac.net.config.suppression;

/**
 * Timed actions — {@code damage_dealt}, {@code damage_taken} and
 * {@code lag} — inflict for {@link #seconds()}.
 */
public interface TimedAction {
    /**
     * Every implementing verb parses seconds in 1..3600.
     */
    int seconds();
}
