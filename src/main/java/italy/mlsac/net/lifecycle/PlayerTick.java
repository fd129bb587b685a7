package italy.mlsac.net.lifecycle;

import java.util.UUID;

/**
 * A tick for one player, published on the event bus on that player's own lane.
 *
 * @param tick how many times this loop has fired, starting at one
 */
public record PlayerTick(UUID player, long tick) {
}
