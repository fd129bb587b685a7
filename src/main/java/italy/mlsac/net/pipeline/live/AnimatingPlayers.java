package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.penalty.AnimationStateChanged;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared set of players currently playing an animation, kept up to
 * date from {@link AnimationStateChanged} events.
 */
public final class AnimatingPlayers {

    /**
     * Concurrent set, safe to read and write from several threads.
     */
    private final Set<UUID> playing = ConcurrentHashMap.newKeySet();

    /**
     * Adds the player when the animation starts playing, removes them otherwise.
     *
     * @param change the animation state change
     */
    public void changed(AnimationStateChanged change) {
        // A start for a player already in the set leaves one entry, and a stop for a player never
        // marked does nothing, so duplicate or stray events are harmless.
        if (change.playing()) {
            playing.add(change.player());
        } else {
            playing.remove(change.player());
        }
    }

    /**
     * @param player the player to check
     * @return whether the player is currently animating
     */
    public boolean animating(UUID player) {
        return playing.contains(player);
    }

    /**
     * Drops every marker.
     */
    public void clear() {
        // LifeFeed calls this on stop, so markers from one run do not carry into the next.
        playing.clear();
    }
}
