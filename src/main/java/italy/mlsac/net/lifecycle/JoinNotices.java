/*
 * Subscribes to PlayerJoined between start and stop. Each join first hands the player to the
 * missing-preset notices. Then, only when the release watcher reports an available version, it
 * queues a colorized three-line banner for the staff audience on the notice board. The
 * subscription is the only mutable state; stop does nothing when called twice or before start.
 */
package italy.mlsac.net.lifecycle;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.player.Audience;
import italy.mlsac.net.player.NoticeBoard;
import italy.mlsac.net.player.PlayerJoined;
import italy.mlsac.net.preset.MissingPresetNotices;
import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.update.ReleaseWatcher;

import java.util.List;

/**
 * Greets a joining player with the missing-preset notice and, for staff, a notice about an
 * available update, sent after a short delay.
 */
public final class JoinNotices {

	/** Ticks to wait before sending the update notice. */
	static final long DELAY_TICKS = 20L;
    /**
     * Drawn above and below the version line and colorized like it.
     */
    private static final String RULE = "&6=================================================";

    private final NoticeBoard notices;
    private final MissingPresetNotices missingPreset;
    private final ReleaseWatcher updates;
    private final LegacyColorizer colorizer;
    /**
     * Null before start and after stop, which is why stop checks it before cancelling.
     */
    private Subscription subscription;

    public JoinNotices(NoticeBoard notices, MissingPresetNotices missingPreset, ReleaseWatcher updates, LegacyColorizer colorizer) {
        this.notices = notices;
        this.missingPreset = missingPreset;
        this.updates = updates;
        this.colorizer = colorizer;
    }

    public void start(EventBus bus) {
        subscription = bus.subscribe(PlayerJoined.class, this::greet);
    }

    public void stop() {
        if (subscription != null) {
            subscription.cancel();
            subscription = null;
        }
    }

    private void greet(PlayerJoined joined) {
        missingPreset.greet(joined.player());

        // For an available version v, staff get the rule, the line ending in v, then the rule
        // again, DELAY_TICKS (20) ticks later; with no version nothing is queued.
        updates.availableVersion().ifPresent(version -> notices.sendLater(joined.player(), Audience.STAFF, List.of(
                colorizer.colorize(RULE),
                colorizer.colorize("&eA NEW MLSAC UPDATE IS AVAILABLE: &f" + version),
                colorizer.colorize(RULE)
        ), DELAY_TICKS));
    }
}
