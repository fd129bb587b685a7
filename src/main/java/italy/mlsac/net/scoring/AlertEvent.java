package italy.mlsac.net.scoring;

import java.util.UUID;

/**
 * A moment worth reporting: a verdict crossed at least one alert step and
 * its probability cleared the reporting threshold. Never raised for the
 * Integrity model.
 *
 * <p>{@code playerNick} is the player's name at the moment of the event.
 */
public record AlertEvent(UUID player, String playerNick, String model,
                         double probability, double buffer) {
}
