/*
 * Holds the per-model switches keyed by model id and answers queries about them. A lookup tries
 * the exact id first, then a trimmed, lowercased id, and finally falls back to an unlisted switch.
 * So an unknown model reads as enabled, not alert-only, and named by its own id.
 */
package italy.mlsac.net.config.detection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// detection.models.<modello> per-model; only-alert non puo'
// mai valere per fast/pro.
public record ModelRoster(Map<String, ModelSwitch> models) {

	public static final String ULTRA = "ultra";
	public static final List<String> READ_KEYS =
			List.of("fast", "pro", "ultra", "experimental", "pulse");

	private static final Set<String> NEVER_ONLY_ALERT = Set.of("fast", "pro");

	public ModelRoster {
		// Copying into a LinkedHashMap keeps insertion order and detaches the roster from the
		// caller's map; the unmodifiable wrapper blocks changes.
		models = Collections.unmodifiableMap(new LinkedHashMap<>(models));
	}

	public static ModelRoster pluginDefaults() {
		Map<String, ModelSwitch> defaults = new LinkedHashMap<>();
		defaults.put("fast", ModelSwitch.named("fast", "Fast", true, false));
		defaults.put("pro", ModelSwitch.named("pro", "Pro", true, false));
		defaults.put("ultra", ModelSwitch.named("ultra", "Ultra", false, false));
		// In the defaults, ultra starts disabled, and experimental starts enabled but alert-only.
		defaults.put("experimental", ModelSwitch.named("experimental", "Experimental", true, true));
		return new ModelRoster(defaults);
	}

	public static boolean onlyAlertAllowed(String key) {
		return !NEVER_ONLY_ALERT.contains(key);
	}

	public boolean ultraMode() {
		ModelSwitch ultra = this.models.get(ULTRA);
		return ultra != null && ultra.enabled();
	}

	// il lookup prova la chiave esatta, poi normalizzata (trim + lowercase);
	// un modello non listato e' abilitato di default.
	public ModelSwitch lookup(String modelId) {
		ModelSwitch exact = this.models.get(modelId);
		if (exact != null) return exact;
		// Example: ' Pro ' misses the exact lookup and then matches 'pro'. A null id searches for
		// '' and yields an unlisted switch keyed ''.
		String normalised = modelId == null ? "" : modelId.trim().toLowerCase(Locale.ROOT);
		ModelSwitch relaxed = this.models.get(normalised);
		return relaxed != null ? relaxed : ModelSwitch.unlisted(modelId == null ? "" : modelId);
	}

	public boolean enabled(String modelId) {
		return this.lookup(modelId).enabled();
	}

	public boolean onlyAlert(String modelId) {
		ModelSwitch model = this.lookup(modelId);
		// Rechecks the key so that fast and pro never report alert-only, whatever flag they have
		// stored.
		return onlyAlertAllowed(model.key()) && model.onlyAlert();
	}

	public String displayName(String modelId) {
		return this.lookup(modelId).displayNameOrKey();
	}
}
