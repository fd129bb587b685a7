package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * A flag was dispatched for the player. The shorter constructor defaults the
 * domain to {@link DetectionDomain#AIM}.
 */
public record PlayerFlagged(UUID player, String playerNick, int offenceLevel,
      double probability, double buffer, boolean virtualPlayer, DetectionDomain domain) {

   /**
    * This form always yields AIM, so a Crystal flag built with it is labeled AIM.
    */
   public PlayerFlagged(UUID player, String playerNick, int offenceLevel,
         double probability, double buffer, boolean virtualPlayer) {
      this(player, playerNick, offenceLevel, probability, buffer, virtualPlayer, DetectionDomain.AIM);
   }
}
