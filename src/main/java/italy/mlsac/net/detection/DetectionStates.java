package italy.mlsac.net.detection;

import java.util.OptionalDouble;
import java.util.UUID;

/**
 * The live detection state: a player's buffer fill and their offence level.
 */
public interface DetectionStates {

   /** The player's buffer fill, if any. */
   OptionalDouble buffer(UUID player);

   /** The player's offence level. */
   int offenceLevel(UUID player);

   /** The neutral instance: no buffers, no levels. */
   DetectionStates NONE = new DetectionStates() {

      @Override
      public OptionalDouble buffer(UUID player) {
         // Empty, not 0.0, so callers can tell a missing buffer from an empty one.
         return OptionalDouble.empty();
      }

      @Override
      public int offenceLevel(UUID player) {
         // Every player reads as level 0.
         return 0;
      }
   };
}
