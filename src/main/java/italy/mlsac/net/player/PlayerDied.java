package italy.mlsac.net.player;

import java.util.UUID;

/** A player died. */
public record PlayerDied(UUID player) {}
