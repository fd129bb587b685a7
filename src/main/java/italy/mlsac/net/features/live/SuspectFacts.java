/*
 * Answers profile and punishment-evidence queries for one player by delegating to four sources:
 * aim profiles give sensitivity, client versions give the version name, the roster's retained
 * record gives the high-probability count and buffer, and the violation ledger gives the offence
 * level. It holds no state of its own, so each call reads the sources at that moment.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.detection.AimProfiles;
import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.profile.ProfileFacts;
import italy.mlsac.net.punishment.PunishSubcommand;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;
import italy.mlsac.net.scoring.ViolationLedger;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

/**
 * The punishment-evidence and profile facts: aim sensitivity, client
 * version, retained roster figures, and the offence level from the ledger.
 */
public final class SuspectFacts implements ProfileFacts, PunishSubcommand.PunishEvidence {

    private final SuspectRoster roster;
    private final ViolationLedger ledger;
    private final AimProfiles aim;
    private final ClientVersions clients;

    public SuspectFacts(SuspectRoster roster, ViolationLedger ledger, AimProfiles aim, ClientVersions clients) {
        this.roster = roster;
        this.ledger = ledger;
        this.aim = aim;
        this.clients = clients;
    }

    @Override
    public OptionalInt sensitivityPercent(UUID player) {
        return aim.sensitivityPercent(player);
    }

    @Override
    public Optional<String> clientVersion(UUID player) {
        return clients.versionName(player);
    }

    @Override
    public int highProbabilityCount(UUID player) {
        // A player with no retained roster record reports zero rather than an empty result, so
        // evidence built from this cannot tell "none seen" from "no record".
        return roster.retained(player).map(SuspectRecord::highProbabilityCount).orElse(0);
    }

    @Override
    public int offenceLevel(UUID player) {
        // Read from the ledger, not the roster, so it is available even when the roster keeps no
        // record.
        return ledger.level(player);
    }

    @Override
    public double buffer(UUID player) {
        // Falls back to a buffer of 0.0 when no retained record exists, mirroring the count above.
        return roster.retained(player).map(SuspectRecord::buffer).orElse(0.0);
    }
}
