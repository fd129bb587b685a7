/*
 * Pairs a point with the UUID of the world it lies in.
 */
package italy.mlsac.net.banimation;

import java.util.UUID;

public record WorldSpot(UUID world, Point point) {
}
