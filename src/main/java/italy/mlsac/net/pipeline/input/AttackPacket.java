package italy.mlsac.net.pipeline.input;

import java.util.UUID;

/** An attack on an entity, with the cancellation seen by the feed. */
public record AttackPacket(UUID player, long nanos, int entityNumber, boolean cancelled) {}
