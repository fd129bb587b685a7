/*
 * Finds an optional spot about a distance from a victim; NONE always finds none.
 */
package italy.mlsac.net.banimation;

import java.util.Optional;

@FunctionalInterface
public interface SpotFinder {
    SpotFinder NONE = (victim, distance) -> Optional.empty();

    Optional<Point> near(Placement victim, double distance);
}
