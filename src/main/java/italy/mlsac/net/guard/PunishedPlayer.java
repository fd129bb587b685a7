package italy.mlsac.net.guard;

import java.util.Objects;
import java.util.UUID;

/** Who a command is aimed at. */
public record PunishedPlayer(String name, UUID id) {

    public PunishedPlayer {
        Objects.requireNonNull(id, "id");
        // Only the UUID is required, and the budget keys on it, never on the name.
        name = name == null ? "" : name;
    }
}
