package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * A model's verdict on a submitted window: the probability the window is a
 * cheat, with the window's kind and ticket.
 */
public record ModelVerdict(UUID player, String playerNick, String model,
      double probability, WindowKind kind, long ticket) {
}
