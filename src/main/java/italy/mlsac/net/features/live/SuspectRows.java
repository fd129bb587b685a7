package italy.mlsac.net.features.live;

import italy.mlsac.net.menu.CrystalReadout;
import italy.mlsac.net.menu.CrystalState;
import italy.mlsac.net.menu.SuspectRow;
import italy.mlsac.net.nametag.NametagPorts;
import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;
import italy.mlsac.net.scoring.SuspectSnapshot;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Builds suspect rows from active roster records with checks, combined with
 * the optional crystal state. A player with crystal state but no such record
 * still gets a row with an empty score history.
 */
public final class SuspectRows {

    private final SuspectRoster roster;
    private final PlayerDirectory players;
    private final CrystalReadout crystal;

    public SuspectRows(SuspectRoster roster, PlayerDirectory players) {
        // Without an explicit readout, crystal data is OFF.
        this(roster, players, CrystalReadout.OFF);
    }

    public SuspectRows(SuspectRoster roster, PlayerDirectory players,
            CrystalReadout crystal) {
        this.roster = roster;
        this.players = players;
        this.crystal = crystal;
    }

    /** The crystal readout in use. */
    public CrystalReadout crystal() {
        return crystal;
    }

    /** Every online player with active detection or crystal data. */
    public List<SuspectRow> onlineSuspects() {
        // Keeps the directory's order and drops online players who have no row.
        return players.online().stream()
                .map(view -> suspect(view.id()))
                .flatMap(Optional::stream)
                .toList();
    }

    /** One player's row, if any. */
    public Optional<SuspectRow> suspect(UUID player) {
        Optional<CrystalState> crystalState = crystal.state(player);
        // Only active records that have checks give a scored row. An active record without checks
        // is treated like no record.
        Optional<SuspectRow> aim =
                roster.active(player).filter(SuspectRecord::hasChecks)
                        .map(SuspectRecord::snapshot)
                        .map(snapshot -> row(snapshot, crystalState));
        // A scored row already carries the crystal state. With neither a scored record nor crystal
        // state there is no row.
        if (aim.isPresent() || crystalState.isEmpty()) {
            return aim;
        }
        // A crystal-only row has average 0 and no scores. It is still empty when the directory
        // does not know the player.
        return players.byId(player).map(view -> new SuspectRow(
                player, view.name(), 0D, List.of(), crystalState));
    }

    /** The active roster revision, or an impossible revision when inactive. */
    public long historyRevision(UUID player) {
        // Callers compare this value with the last one they saw. The sentinel also makes a record
        // becoming active or inactive show up as a change.
        Optional<SuspectRecord> record = roster.active(player);
        return record.isPresent()
                ? record.get().historyRevision()
                : Long.MIN_VALUE;
    }

    /** The active record's model history with its revision. */
    public Optional<NametagPorts.HistoryView> history(UUID player) {
        return roster.active(player).map(SuspectRecord::modelHistory)
                .map(history -> new NametagPorts.HistoryView(
                        history.revision(), history.results()));
    }

    private static SuspectRow row(SuspectSnapshot snapshot,
            Optional<CrystalState> crystalState) {
        return new SuspectRow(
                snapshot.id(),
                snapshot.name(),
                snapshot.average(),
                snapshot.lastScores(),
                crystalState);
    }
}
