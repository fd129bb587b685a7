package italy.mlsac.net.player;

import java.util.UUID;

/** A player joined. */
public record PlayerJoined(UUID player, String name) {}
