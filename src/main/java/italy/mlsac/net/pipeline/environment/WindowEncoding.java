package italy.mlsac.net.pipeline.environment;

/** One completed window's serialization, produced lazily by {@link #encode}. */
@FunctionalInterface
public interface WindowEncoding {
    /**
     * Nothing is serialized until this is called, and each call may serialize again.
     */
    byte[] encode();
}
