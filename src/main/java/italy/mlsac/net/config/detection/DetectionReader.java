/*
 * Merges one settings layer over the detection settings beneath it: each value the layer supplies
 * replaces the lower one, and each value it lacks keeps the lower one. read builds the result from
 * three parts: readRegions for the exempt-region lists, readModels for the per-model switches, and
 * two ai.* integers. It then packs them into a new DetectionSettings. Region and model entries
 * that fail checks are reported through the layer's drop with a path and a reason, and kept region
 * entries through accepted.
 */
package italy.mlsac.net.config.detection;

import italy.mlsac.net.config.LayerSource;
import italy.mlsac.net.config.SettingsLayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public final class DetectionReader {

	/**
	 * A region entry must match one of these after trimming. REGION also admits colons, so 'a:b:c'
	 * passes and later parses as world 'a' and region 'b:c'.
	 */
	private static final Pattern REGION = Pattern.compile("^[A-Za-z0-9_:-]{1,64}$");
	private static final Pattern WORLD_WILDCARD = Pattern.compile("^[A-Za-z0-9_-]{1,64}:\\*$");
	/**
	 * At most this many entries are kept per list. Once that many are kept, the loop stops, and
	 * the remaining items are neither accepted nor dropped.
	 */
	private static final int REGION_CAP = 200;
	private static final int MAX_NAME = 32;

	public DetectionSettings read(DetectionSettings lower, SettingsLayer layer) {
		boolean enabled = layer.bool("detection.enabled").orElse(lower.enabled());
		RegionSettings regions = this.readRegions(lower.regions(), layer);
		ModelRoster models = this.readModels(lower.models(), layer);

		// Both values come from intClamped with bounds 1 and 10000. When the layer gives no value,
		// the lower layer's value carries over.
		int sequence = layer.intClamped("ai.sequence", 1, 10000).orElse(lower.legacySequence());
		int step = layer.intClamped("ai.step", 1, 10000).orElse(lower.legacyStep());
		return new DetectionSettings(enabled, regions, models, sequence, step);
	}

	private RegionSettings readRegions(RegionSettings lower, SettingsLayer layer) {
		RegionSettings result = lower.withEnabled(layer.bool("detection.worldguard.enabled").orElse(lower.enabled()));

		// 'detection.worldguard' e' lo switch aim; crystal.disabled-regions
		// viene letto solo dai preset.
		if (layer.source() == LayerSource.PRESET) {
			Optional<List<RegionEntry>> crystal = this.entries(layer, "crystal.disabled-regions");
			if (crystal.isPresent()) {
				// Passing the current aim entries keeps them while the crystal list is replaced.
				result = result.withEntries(result.entries(), crystal.get());
			}
		}

		Optional<List<RegionEntry>> aim = this.entries(layer, "detection.worldguard.disabled-regions");
		// A present list replaces the aim entries even when every item was dropped, which leaves
		// an empty list. The one-argument withEntries keeps the crystal list set above.
		return aim.isEmpty() ? result : result.withEntries(aim.get());
	}

	private Optional<List<RegionEntry>> entries(SettingsLayer layer, String key) {
		Optional<List<?>> list = layer.list(key);
		if (list.isEmpty()) return Optional.empty();

		List<RegionEntry> entries = new ArrayList<>();
		int index = 0;
		for (Object raw : list.get()) {
			if (entries.size() >= REGION_CAP) break;
			// index counts every item, valid or not, so the path names the item's position in the
			// source list, e.g. key[3].
			String path = key + "[" + index++ + "]";
			if (!(raw instanceof String text) || !isRegionText(text.trim())) {
				layer.drop(path, "invalid region entry");
				continue;
			}
			entries.add(RegionEntry.parse(text));
			layer.accepted();
		}
		return Optional.of(entries);
	}

	private static boolean isRegionText(String text) {
		return REGION.matcher(text).matches() || WORLD_WILDCARD.matcher(text).matches();
	}

	private ModelRoster readModels(ModelRoster lower, SettingsLayer layer) {
		Optional<SettingsLayer> section = layer.section("detection.models");
		if (section.isEmpty()) return lower;

		// i layer wholesale rimpiazzano; altrimenti i modelli assenti restano quelli sotto.
		boolean wholesale = layer.source().replacesWholesale();
		// Example: a wholesale layer with only 'pro: {enabled: false}' yields a roster holding
		// just pro, so a lookup of fast falls back to an unlisted, enabled switch.
		Map<String, ModelSwitch> result = wholesale ? new LinkedHashMap<>() : new LinkedHashMap<>(lower.models());

		// Only these keys are read; any other key under the section is ignored.
		for (String key : ModelRoster.READ_KEYS) {
			if (!section.get().has(key)) continue;

			// il modello deve essere una sezione; uno scalare viene saltato.
			Optional<SettingsLayer> model = section.get().section(key);
			if (model.isEmpty()) continue;

			// On a wholesale layer each listed model starts from a blank unlisted switch.
			// Otherwise it starts from the lower entry, so fields the layer omits keep their lower
			// values.
			ModelSwitch base = wholesale
					? ModelSwitch.unlisted(key) : result.getOrDefault(key, ModelSwitch.unlisted(key));
			result.put(key, this.modelSwitchOf(key, base, model.get()));
		}

		return new ModelRoster(result);
	}

	private ModelSwitch modelSwitchOf(String key, ModelSwitch base, SettingsLayer model) {
		ModelSwitch result = base;

		if (model.has("name")) {
			result = result.withName(model.text("name", MAX_NAME));
		}

		if (model.has("enabled")) {
			// When layer.bool gives nothing for a key that is present, enabled falls back to true
			// here, and only-alert below falls back to false.
			result = result.withEnabled(lenientBool(model, "enabled", true));
		}

		// only-alert non vale mai per fast/pro;
		// un "only-alert: true" è forzato a false + warning esplicito.
		if (model.has("only-alert")) {
			boolean onlyAlert = lenientBool(model, "only-alert", false);
			// Example: 'only-alert: true' on pro stores false and drops the key with a reason,
			// while on experimental it stores true.
			result = result.withOnlyAlert(onlyAlert && ModelRoster.onlyAlertAllowed(key));
			if (onlyAlert && !ModelRoster.onlyAlertAllowed(key)) {
				model.drop("only-alert", "forced off for model " + key);
			}
		}

		return result;
	}

	private static boolean lenientBool(SettingsLayer layer, String path, boolean fallback) {
		return layer.bool(path).orElse(fallback);
	}
}
