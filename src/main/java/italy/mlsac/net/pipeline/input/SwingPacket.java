package italy.mlsac.net.pipeline.input;

import java.util.UUID;

/** An arm swing, with the hand used. */
public record SwingPacket(UUID player, long nanos, boolean mainHand) {}
