package italy.mlsac.net.detection;

import java.util.UUID;

/**
 * The buffer moved for a player; {@code cause} says why. The shorter
 * constructor defaults the domain to {@link DetectionDomain#AIM}.
 */
public record BufferChanged(UUID player, String playerNick, double buffer, BufferChangeCause cause,
      double probability, int offenceLevel, DetectionDomain domain) {

   /**
    * This form always yields AIM, so a Crystal event built with it is reported as AIM.
    */
   public BufferChanged(UUID player, String playerNick, double buffer, BufferChangeCause cause,
         double probability, int offenceLevel) {
      this(player, playerNick, buffer, cause, probability, offenceLevel, DetectionDomain.AIM);
   }
}
