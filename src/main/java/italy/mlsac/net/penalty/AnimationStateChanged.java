/*
 * Event value saying whether a given player is now playing an animation.
 */
package italy.mlsac.net.penalty;

import java.util.UUID;

public record AnimationStateChanged(UUID player, boolean playing) {
}
