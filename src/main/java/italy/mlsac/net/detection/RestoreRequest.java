package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * A staff request to save {@code player}'s buffered ticks labeled
 * {@code label}.
 */
public record RestoreRequest(UUID player, RestoreLabel label, String staffName) {
}
