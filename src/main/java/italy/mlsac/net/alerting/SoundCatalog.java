package italy.mlsac.net.alerting;

/**
 * The server's sound registry as a query.
 */
public interface SoundCatalog {

    /** Whether {@code resourceId} is a registered sound type on this server. */
    boolean exists(String resourceId);
}
