package italy.mlsac.net.pipeline.environment;

/** Whether the quality buffer's backend may be constructed on this platform. */
public interface BackendAvailability {
    /** Whether the client is present. */
    boolean clientPresent();
    /** Whether the backend is usable. */
    boolean usable();
}
