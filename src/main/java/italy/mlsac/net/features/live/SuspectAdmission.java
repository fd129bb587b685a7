package italy.mlsac.net.features.live;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerStanding;
import italy.mlsac.net.player.PlayerView;
import italy.mlsac.net.player.StandingCache;
import italy.mlsac.net.region.RegionExemptions;
import italy.mlsac.net.scoring.CollectionFacts;
import italy.mlsac.net.scoring.CollectionVerdict;
import italy.mlsac.net.scoring.SuspectKind;
import italy.mlsac.net.scoring.SuspectRoster;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The gate every roster admission passes: an online player not yet active
 * enters the roster only when {@link CollectionVerdict} decides to collect,
 * based on detection being enabled, the bypass standing, the client kind
 * and the last known region.
 */
public final class SuspectAdmission {

    /**
     * Admit, depart and purge all read this one named clock, so their timestamps can be compared
     * with each other.
     */
    private static final String ROSTER_CLOCK = "suspects.roster";

    private final SuspectRoster roster;
    private final PlayerDirectory players;
    private final StandingCache standings;
    private final RegionExemptions regions;
    private final BooleanSupplier detectionEnabled;
    private final Clock clock;

    public SuspectAdmission(SuspectRoster roster, PlayerDirectory players, StandingCache standings,
            RegionExemptions regions, BooleanSupplier detectionEnabled, Clock clock) {
        this.roster = roster;
        this.players = players;
        this.standings = standings;
        this.regions = regions;
        this.detectionEnabled = detectionEnabled;
        this.clock = clock;
    }

    /** Admit every already-online player meeting the gate. */
    public void everyOnline() {
        for (PlayerView view : players.online()) {
            consider(view);
        }
    }

    /** Admit one player meeting the gate. */
    public void one(UUID player) {
        // An id the directory does not know is ignored.
        players.byId(player).ifPresent(this::consider);
    }

    /** Record the player's departure in the roster. */
    public void departed(UUID player) {
        roster.depart(player, clock.wallMillis(ROSTER_CLOCK));
    }

    /** Evict expired roster records. */
    public void purge() {
        roster.purgeExpired(clock.wallMillis(ROSTER_CLOCK));
    }

    private void consider(PlayerView view) {
        // A player who is already active or offline is skipped. Repeated passes, such as
        // everyOnline followed by one, therefore never re-admit or reset an active record.
        if (roster.active(view.id()).isPresent() || !view.online()) {
            return;
        }
        PlayerStanding standing = standings.standing(view.id());
        // Any standing that is not bedrock counts as JAVA. The same kind feeds both the verdict
        // and the admitted record.
        SuspectKind kind = standing.bedrock() ? SuspectKind.BEDROCK : SuspectKind.JAVA;
        CollectionFacts facts = new CollectionFacts(
                detectionEnabled.getAsBoolean(),
                standing.bypass(),
                kind,
                regions.lastKnown(view.id()));
        if (CollectionVerdict.of(facts).collects()) {
            roster.admit(view.id(), view.name(), kind, clock.wallMillis(ROSTER_CLOCK));
        }
    }
}
