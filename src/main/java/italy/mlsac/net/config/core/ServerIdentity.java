package italy.mlsac.net.config.core;

/**
 * The reporting identity of this server and the family it belongs to.
 *
 * @param name             The server label, or {@code default} when none was written.
 * @param family           The family label, or {@code default} when none was written.
 * @param interServer      Whether inter-server sharing is enabled.
 * @param eventsEnabled    Whether server events are reported.
 * @param alertEventThreshold The alert threshold for reporting, 0..1; built-in 0.75.
 */
public record ServerIdentity(String name, String family, boolean interServer, boolean eventsEnabled,
                             double alertEventThreshold) {
    /** The name used when none is configured. */
    public static final String DEFAULT_NAME = "default";

    /** @return whether the name is blank or the default one. */
    public boolean usesDefaultName() { return name.isBlank() || DEFAULT_NAME.equals(name); }
}
