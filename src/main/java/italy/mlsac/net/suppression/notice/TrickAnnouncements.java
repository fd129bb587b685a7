/*
 * Wraps one TrickBroadcast so that, for the life of this object, a given rendered line is said
 * only once.
 */
package italy.mlsac.net.suppression.notice;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.HashSet;
import java.util.Set;

/** One event's trick lines, each distinct line said once. */
public final class TrickAnnouncements {

    private final TrickBroadcast broadcast;
    private final Set<String> alreadySaid = new HashSet<>();

    TrickAnnouncements(TrickBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    public void announce(TrickType type, TrickTuning tuning, TriggerContext context) {
        // Set.add returns false for a line already said, so the filter drops repeats. An empty
        // compose skips both the set and the broadcast.
        broadcast.compose(type, tuning, context).filter(alreadySaid::add).ifPresent(broadcast::say);
    }
}
