package italy.mlsac.net.pipeline.input;

import java.util.UUID;

/** The end of a client tick, with the client's version name or null when unknown. */
public record TickEndPacket(UUID player, long nanos, String clientVersion) {}
