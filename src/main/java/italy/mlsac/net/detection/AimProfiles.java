package italy.mlsac.net.detection;

import java.util.OptionalInt;
import java.util.UUID;

/**
 * A player's aim sensitivity in percent, where one is known.
 */
public interface AimProfiles {

   /**
    * An empty result means unknown, not zero; NONE is always empty.
    */
   OptionalInt sensitivityPercent(UUID player);

   /** The default, reporting nothing. */
   AimProfiles NONE = player -> OptionalInt.empty();
}
