package italy.mlsac.net.config.suppression;

/**
 * An action of {@code suppression.steps[].actions} or
 * {@code suppression.buffer[].actions}: {@code command}, the timed verbs
 * and the tricks. Listing them all in the sealed interface keeps switches
 * over the verbs exhaustive.
 */
public sealed interface SuppressionAction
        permits CommandAction, DamageDealtAction, DamageTakenAction, LagAction, TrickAction {

    /** The sub-ladder level (0-7) where the action fires. */
    int stage();

    /**
     * Family key of the action: the YAML type of the verb, or the trick
     * kind's id for tricks.
     */
    String kindKey();
}
