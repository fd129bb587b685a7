package italy.mlsac.net.config;

/** Why the effective view changed — lets runtime components tell startup from live reloads and presets. */
public enum ConfigChangeCause { STARTUP, RELOAD, PRESET }
