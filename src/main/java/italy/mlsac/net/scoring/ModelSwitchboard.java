package italy.mlsac.net.scoring;

/**
 * The per-model switches.
 */
public interface ModelSwitchboard {
    boolean ultraMode();

    /** May predictions be gathered for this model? */
    boolean enabled(String model);

    /**
     * Whether the model is set to alert without counting toward the buffer.
     */
    boolean onlyAlertConfigured(String model);

    /** The model's human name for notices. */
    String displayName(String model);
}
