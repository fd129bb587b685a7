/*
 * An immutable snapshot of crystal config. It is built by of, which derives per-kind scoring
 * rules, reporting and decay policies, and the penalty rules from an EffectiveConfig. It also owns
 * the model naming scheme: kind k is the model "flare:k", and kindOf reverses that.
 */
package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.config.crystal.CrystalSettings;
import italy.mlsac.net.config.violation.ViolationSettings;
import italy.mlsac.net.punishment.LadderRungs;
import italy.mlsac.net.punishment.PenaltyRules;
import italy.mlsac.net.scoring.ReportingPolicy;
import italy.mlsac.net.scoring.ScoringRules;
import italy.mlsac.net.scoring.ViolationDecayRules;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public record CrystalRules(
	CrystalSettings settings,
	Map<String, ScoringRules> scoring,
	ReportingPolicy reporting,
	ViolationDecayRules vlDecay,
	PenaltyRules penalties,
	boolean engineOwnsPenalties,
	boolean detectionEnabled
) {

	public static final String MODEL = "flare";

	public static final String DISPLAY_NAME = "Flare";

	private static final String MODEL_PREFIX = MODEL + ':';

	public CrystalRules {
		// Map.copyOf gives an unmodifiable map, throws on null keys or values, and does not keep
		// the insertion order of the source map.
		scoring = Map.copyOf(scoring);
	}

	public static CrystalRules of(EffectiveConfig config) {
		CrystalSettings crystal = config.crystal();
		ViolationSettings violation = crystal.violation();
		Map<String, ScoringRules> scoring = new LinkedHashMap<>();
		// Only the alert setting and the weight differ per kind; the weight is scaled by the
		// shared multiplier, so multiplier 1.5 with weight 2 gives 3.0. The decay, threshold,
		// reset value and step percent are the same for every kind.
		crystal.kinds().forEach((kind, rule) -> scoring.put(kind,
				new ScoringRules(rule.alert(), violation.multiplier() * rule.weight(),
						violation.decay().amount(), violation.decay().threshold(),
						violation.threshold(), violation.resetValue(), crystal.stepPercent())));
		ReportingPolicy reporting = new ReportingPolicy(config.core().identity().eventsEnabled(),
				config.core().identity().alertEventThreshold());
		ViolationDecayRules decay = new ViolationDecayRules(violation.vlDecay().enabled(),
				violation.vlDecay().everySeconds(), violation.vlDecay().amount());
		// In alert-only mode the ladder is empty, so no rung has a command to run.
		LadderRungs ladder = crystal.onlyAlert()
				? LadderRungs.of(Map.of())
				: LadderRungs.of(crystal.penalties().ladder().rungs());
		PenaltyRules penalties = new PenaltyRules(ladder, crystal.penalties().banShowOn(),
				crystal.penalties().banShowStyle(), config.penalties().nickGuard(),
				config.alerts().console());
		// The engine owns penalties only when the config is not alert-only and a suppression
		// section is present.
		return new CrystalRules(crystal, scoring, reporting, decay, penalties,
				!crystal.onlyAlert() && crystal.suppression().isPresent(),
				config.detection().enabled());
	}

	public static String modelOf(String kind) {
		return MODEL_PREFIX + kind;
	}

	public static Optional<String> kindOf(String model) {
		if (model == null) {
			return Optional.empty();
		}
		// Trims and lowercases before matching, so " FLARE:Anchor " gives "anchor". The bare
		// "flare" gives empty, and "flare:" gives an empty kind.
		String id = model.trim().toLowerCase(Locale.ROOT);
		return id.startsWith(MODEL_PREFIX) ? Optional.of(id.substring(MODEL_PREFIX.length()))
				: Optional.empty();
	}

	public static boolean concerns(String model) {
		// Accepts the bare model name in any case, as well as any prefixed model.
		return model != null && (model.trim().equalsIgnoreCase(MODEL) || kindOf(model).isPresent());
	}

	public Optional<ScoringRules> scoringFor(String kind) {
		return Optional.ofNullable(scoring.get(kind));
	}

	public boolean scores(String kind) {
		// Both global detection and the crystal settings must allow the kind.
		return detectionEnabled && settings.scores(kind);
	}

}
