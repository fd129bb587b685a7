package italy.mlsac.net.player;

import java.util.UUID;

/** A player left; {@code kicked} marks an involuntary exit. */
public record PlayerLeft(UUID player, String name, boolean kicked) {}
