package italy.mlsac.net.player;

import java.util.UUID;

/** A player moved to another world. */
public record PlayerChangedWorld(UUID player, UUID world) {}
