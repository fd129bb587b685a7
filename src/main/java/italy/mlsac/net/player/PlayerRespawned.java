package italy.mlsac.net.player;

import java.util.UUID;

/** A player respawned. */
public record PlayerRespawned(UUID player) {}
