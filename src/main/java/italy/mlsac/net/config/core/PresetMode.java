package italy.mlsac.net.config.core;

/** How the preset was selected. */
public enum PresetMode {
    /** No name was written. */
    AUTO,
    /** A validated profile name was written. */
    NAMED,
    /** A sentinel name was written: no preset is applied. */
    DISABLED
}
