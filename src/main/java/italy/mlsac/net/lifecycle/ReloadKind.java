package italy.mlsac.net.lifecycle;

/**
 * Which configuration operation a reload requests.
 */
public enum ReloadKind {

    /** Reloads configuration in place. */
    RELOAD,

    /** Reinstalls the configuration. */
    REINSTALL
}
