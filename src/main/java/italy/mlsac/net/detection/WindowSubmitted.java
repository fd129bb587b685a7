package italy.mlsac.net.detection;

import java.util.UUID;

/** A window was submitted for a verdict. */
public record WindowSubmitted(UUID player, String playerNick, WindowKind kind, long ticket) {
}
