package italy.mlsac.net.player;

import java.util.UUID;

/** A player teleported, with the teleport cause. */
public record PlayerTeleported(UUID player, String cause) {}
