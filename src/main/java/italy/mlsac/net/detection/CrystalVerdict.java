package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * A crystal-cheat verdict for a player: the kind, its probability against the
 * threshold, and the window and model version it came from.
 */
public record CrystalVerdict(UUID player, String playerNick, String kind,
      double probability, double threshold, long windowId, String modelVersion) {
}
