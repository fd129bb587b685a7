/*
 * Turns scoring events for one player into chat lines for two subscriber groups. Each screened
 * verdict becomes a quiet monitor line, crossed alert steps become de-duplicated alert lines, and
 * a raised flag produces both an alert line and a monitor line. The kind taken from the verdict's
 * model name is remembered per player in answerSeen, so flagRaised can still name it even though
 * its context carries no model; forget drops that memory. Buffers are shown as a percentage of the
 * flag threshold, which is read fresh from the supplier on every call.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.alerting.SubscriberBroadcast;
import italy.mlsac.net.alerting.SubscriberSet;
import italy.mlsac.net.scoring.AlertStep;
import italy.mlsac.net.scoring.DetectionAudience;
import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.ScreenedVerdict;
import italy.mlsac.net.scoring.SuspectRecord;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;
import java.util.function.ToIntFunction;

public final class CrystalAlerts implements DetectionAudience {

	private final SubscriberSet alertSubscribers;

	private final SubscriberSet monitorSubscribers;

	private final CrystalTexts texts;

	private final SubscriberBroadcast broadcast;

	private final DoubleSupplier flagThreshold;

	private final ToIntFunction<UUID> offenceLevel;

	/**
	 * Player id to the kind of that player's latest screened verdict. It is written by answerSeen,
	 * read by flagRaised and lastKind, and removed by forget; the concurrent map needs no outside
	 * locking for these calls.
	 */
	private final Map<UUID, String> lastKind = new ConcurrentHashMap<>();

	public CrystalAlerts(SubscriberSet alertSubscribers, SubscriberSet monitorSubscribers,
			CrystalTexts texts, SubscriberBroadcast broadcast, DoubleSupplier flagThreshold,
			ToIntFunction<UUID> offenceLevel) {
		this.alertSubscribers = alertSubscribers;
		this.monitorSubscribers = monitorSubscribers;
		this.texts = texts;
		this.broadcast = broadcast;
		this.flagThreshold = flagThreshold;
		this.offenceLevel = offenceLevel;
	}

	@Override
	public void answerSeen(SuspectRecord suspect, ScreenedVerdict verdict) {
		// A model without the crystal prefix gives the empty kind rather than failing, and that
		// empty kind is stored as well, replacing any earlier one.
		String kind = CrystalRules.kindOf(verdict.model()).orElse("");
		lastKind.put(suspect.id(), kind);
		broadcast.quietly(monitorSubscribers, texts.monitor(suspect.name(), kind,
				verdict.probability(), bufferPercent(suspect.buffer()), offenceLevel.applyAsInt(suspect.id())));
	}

	@Override
	public void stepsCrossed(SuspectRecord suspect, ScreenedVerdict verdict, List<AlertStep> steps,
			double buffer) {
		String kind = CrystalRules.kindOf(verdict.model()).orElse("");
		// An insertion-ordered set, so two steps that render to an identical line send it only
		// once, in the order the steps first produced it.
		Set<String> distinct = new LinkedHashSet<>();
		for (AlertStep step : steps) {
			distinct.add(texts.alert(suspect.name(), kind, verdict.probability(),
					bufferPercent(buffer), step.percent()));
		}
		distinct.forEach(line -> broadcast.alert(alertSubscribers, line));
	}

	@Override
	public void flagRaised(FlagContext flag) {
		// If no verdict has been seen since the player joined or was forgotten, the flag lines
		// carry an empty kind.
		String kind = lastKind.getOrDefault(flag.player(), "");
		broadcast.alert(alertSubscribers, texts.flag(flag.playerNick(), kind, flag.probability(),
				bufferPercent(flag.buffer()), flag.offenceLevel()));
		broadcast.quietly(monitorSubscribers, texts.monitor(flag.playerNick(), kind,
				flag.probability(), bufferPercent(flag.buffer()), flag.offenceLevel()));
	}

	/**
	 * Gets the percentage by dividing by the current threshold and clamping to 0..100 before
	 * rounding half up. With threshold 8 and buffer 1 the result is 12.5, which rounds to 13;
	 * buffer 25 on threshold 20 clamps to 100; a negative buffer gives 0. A threshold of zero or
	 * below, or a NaN buffer, returns 0 before any division happens.
	 */
	long bufferPercent(double buffer) {
		double capacity = flagThreshold.getAsDouble();
		if (capacity <= 0.0 || Double.isNaN(buffer)) {
			return 0L;
		}
		return Math.round(Math.max(0.0, Math.min(100.0, buffer / capacity * 100.0)));
	}

	public String lastKind(UUID player) {
		return lastKind.getOrDefault(player, "");
	}

	public void forget(UUID player) {
		lastKind.remove(player);
	}

}
