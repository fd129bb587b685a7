/*
 * Holds no state of its own. The roster and ledger are read only at publish time, to fill in a
 * nickname and the current offence level.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.detection.BufferChangeCause;
import italy.mlsac.net.detection.BufferChanged;
import italy.mlsac.net.detection.DetectionDomain;
import italy.mlsac.net.detection.PlayerFlagged;
import italy.mlsac.net.handoff.SuppressionEngine;
import italy.mlsac.net.scoring.AnswerMoment;
import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;
import italy.mlsac.net.scoring.ViolationLedger;

import java.util.UUID;

/**
 * Suppression engine for crystal detection. Flags are published on the bus as PlayerFlagged tagged
 * CRYSTAL, and buffer changes as BufferChanged tagged CRYSTAL (a raise, and a reset).
 */
public final class CrystalHandoff implements SuppressionEngine {

	private final EventBus bus;

	private final SuspectRoster roster;

	private final ViolationLedger ledger;

	public CrystalHandoff(EventBus bus, SuspectRoster roster, ViolationLedger ledger) {
		this.bus = bus;
		this.roster = roster;
		this.ledger = ledger;
	}

	@Override
	public void flagged(FlagContext flag) {
		bus.publish(new PlayerFlagged(flag.player(), flag.playerNick(), flag.offenceLevel(),
				flag.probability(), flag.buffer(), false, DetectionDomain.CRYSTAL));
	}

	@Override
	public void bufferRaised(AnswerMoment moment) {
		SuspectRecord suspect = moment.suspect();
		// The offence level is read from the ledger when the event is published, not taken from
		// the moment.
		bus.publish(new BufferChanged(suspect.id(), suspect.name(), moment.buffer(), BufferChangeCause.VERDICT,
				moment.verdict().probability(), ledger.level(suspect.id()), DetectionDomain.CRYSTAL));
	}

	@Override
	public void bufferLowered(UUID player, double buffer) {
		// The retained record is used because the player may have left already; without one, the
		// UUID string stands in as the nickname. The probability is 0.0 because no verdict caused
		// this change.
		String nick = roster.retained(player).map(SuspectRecord::name).orElse(player.toString());
		bus.publish(new BufferChanged(player, nick, buffer, BufferChangeCause.FLAG_RESET, 0.0,
				ledger.level(player), DetectionDomain.CRYSTAL));
	}

}
