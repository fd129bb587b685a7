package italy.mlsac.net.pipeline.environment;

import java.util.UUID;

/** Delivery target for a completed legacy window. */
public interface LegacyWindowSink {
    void accept(UUID playerId, byte[] window);

    /**
     * encode runs on every call, before accept, on the caller's thread.
     */
    default void encodeAndAccept(UUID playerId, WindowEncoding encode) {
        this.accept(playerId, encode.encode());
    }
}
