package italy.mlsac.net.integrity;

import italy.mlsac.net.config.integrity.BadPacketSettings;
import italy.mlsac.net.detection.BadPacketKind;
import italy.mlsac.net.scoring.DetectionFlow;
import italy.mlsac.net.scoring.IntegrityVerdict;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;

import java.util.UUID;
import java.util.function.Supplier;

/** Reports one threshold crossing to staff and, when configured, strikes the player. */
public final class BadPacketStrike {
    private final SuspectRoster roster;
    private final DetectionFlow flow;
    private final IntegrityAudience audience;
    private final Supplier<BadPacketSettings> settings;

    /**
     * @param roster registry of active players
     * @param flow detection flow receiving the strike
     * @param audience destination of the integrity line
     * @param settings live bad-packet settings
     */
    public BadPacketStrike(SuspectRoster roster, DetectionFlow flow, IntegrityAudience audience,
            Supplier<BadPacketSettings> settings) {
        this.roster = roster;
        this.flow = flow;
        this.audience = audience;
        this.settings = settings;
    }

    /** Delivers the integrity line and, when punishing, one strike for the crossing. */
    public void strike(UUID player, BadPacketKind kind, int count, int windowSeconds) {
        // This runs after the crossing was counted, so a player who has left by then gets neither
        // the line nor a strike.
        roster.active(player).ifPresent(suspect -> {
            // Staff are told of every crossing, even when punishing is off.
            audience.badPackets(suspect.name(), kind, count, windowSeconds);
            // Settings are read at strike time, so turning punishing off also stops strikes
            // already queued.
            if (settings.get().punish()) {
                flow.process(suspect, IntegrityVerdict.strike());
            }
        });
    }
}
