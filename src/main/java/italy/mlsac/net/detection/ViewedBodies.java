package italy.mlsac.net.detection;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Which bodies a viewer has acknowledged for other entities, and which ping
 * ids belong to this bridge.
 */
public interface ViewedBodies {

   /** Whether the ping id is one of ours. */
   boolean ownsPing(int id);

   /** The body {@code viewer} acknowledged for {@code entityNumber}, if any. */
   Optional<double[]> acknowledged(UUID viewer, int entityNumber);

   /** The bodies the viewer acknowledged, by entity number, if any. */
   Optional<Map<Integer, double[]>> acknowledgedPlayers(UUID viewer);

   /** The inert implementation, owning and reporting nothing. */
   ViewedBodies NONE = new ViewedBodies() {

      // This inert instance claims no ping id and knows no acknowledged body for any viewer.
      @Override
      public boolean ownsPing(int id) {
         return false;
      }

      @Override
      public Optional<double[]> acknowledged(UUID viewer, int entityNumber) {
         return Optional.empty();
      }

      // An empty Optional, not an empty map, marks that nothing is tracked for the viewer.
      @Override
      public Optional<Map<Integer, double[]>> acknowledgedPlayers(UUID viewer) {
         return Optional.empty();
      }
   };
}
