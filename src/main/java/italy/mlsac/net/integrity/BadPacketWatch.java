package italy.mlsac.net.integrity;

import italy.mlsac.net.config.integrity.BadPacketSettings;
import italy.mlsac.net.detection.BadPacketObserved;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/** Counts bad packets and hands each line crossing to the strike. */
public final class BadPacketWatch {
    private final BadPacketTally tally;
    private final Supplier<BadPacketSettings> settings;
    private final BooleanSupplier detectionEnabled;
    private final LongSupplier millis;
    private final Consumer<Runnable> background;
    private final BadPacketStrike strike;
    private final SuspectRoster roster;
    private final Logbook log;

    /**
     * @param tally live rate state
     * @param settings live bad-packet settings
     * @param detectionEnabled whether detection is enabled
     * @param millis millisecond time source
     * @param background runs the strike off the calling thread
     * @param strike turns one line crossing into the configured actions
     * @param roster registry used for names in diagnostics
     * @param log operational log
     */
    public BadPacketWatch(BadPacketTally tally, Supplier<BadPacketSettings> settings,
            BooleanSupplier detectionEnabled, LongSupplier millis, Consumer<Runnable> background,
            BadPacketStrike strike, SuspectRoster roster, Logbook log) {
        this.tally = tally;
        this.settings = settings;
        this.detectionEnabled = detectionEnabled;
        this.millis = millis;
        this.background = background;
        this.strike = strike;
        this.roster = roster;
        this.log = log;
    }

    /** Counts one packet; only a line crossing schedules a strike. */
    public void observed(BadPacketObserved packet) {
        // One snapshot serves the check, the tally and the queued readout, so they agree even if
        // settings reload in between.
        BadPacketSettings current = settings.get();
        // Packets seen while this is off are not counted at all.
        if (!current.enabled() || !detectionEnabled.getAsBoolean()) {
            return;
        }
        TallyReading reading = tally.observe(packet.player(), packet.kind(), millis.getAsLong(), current);
        if (reading.strikes()) {
            // The reading and snapshot are captured now, so the staff readout shows the count at
            // the crossing, not at run time.
            background.accept(() -> strike.strike(packet.player(), packet.kind(), reading.count(),
                    current.windowSeconds()));
        } else if (reading.count() < current.alertThreshold()) {
            log.debug("[Detection] Bad packets: " + packet.kind().slug() + " from " + nick(packet.player())
                    + " (" + reading.count() + "/" + current.windowSeconds() + "s, alert at "
                    + current.alertThreshold() + ")");
        }
    }

    /** Retires a departing player's active tally. */
    public void left(UUID player) {
        // Only the tally is dropped. A strike already queued may still run and then finds the
        // player inactive.
        tally.forget(player);
    }

    /** Retires active tallies. */
    public void clear() {
        tally.clear();
    }

    private String nick(UUID player) {
        // This falls back to the UUID text when no record is retained.
        return roster.retained(player).map(SuspectRecord::name).orElse(player.toString());
    }
}
