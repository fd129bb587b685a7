package italy.mlsac.net.pipeline.environment;

import java.util.UUID;

/** Delivery target for a completed ultra window. */
public interface UltraWindowSink {
    void accept(UUID playerId, byte[] window);

    /** Encodes the window and hands the bytes to {@link #accept}. */
    default void encodeAndAccept(UUID playerId, WindowEncoding encode) {
        // Encoding runs on every call, even if accept discards the bytes.
        this.accept(playerId, encode.encode());
    }
}
