package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * A protocol violation of the given kind was observed for a player.
 */
public record BadPacketObserved(UUID player, BadPacketKind kind) {}
