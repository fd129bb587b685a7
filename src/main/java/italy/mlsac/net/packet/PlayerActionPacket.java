package italy.mlsac.net.packet;

import java.util.Objects;
import java.util.UUID;

/** A client play action of the given kind. */
public record PlayerActionPacket(UUID player, PlayerActionKind kind) implements InboundPacket {

    /**
     * Both fields are required, and a null fails at construction.
     */
    public PlayerActionPacket {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(kind, "kind");
    }
}
