/*
 * Bundles the merged detection settings. pluginDefaults supplies the base layer with sequence 40
 * and step 10, and ultraMode defers to the model roster.
 */
package italy.mlsac.net.config.detection;

public record DetectionSettings(
		boolean enabled,
		RegionSettings regions,
		ModelRoster models,
		int legacySequence,
		int legacyStep
) {

	public static DetectionSettings pluginDefaults() {
		return new DetectionSettings(true, RegionSettings.pluginDefaults(),
				ModelRoster.pluginDefaults(), 40, 10);
	}

	public boolean ultraMode() {
		return this.models.ultraMode();
	}
}
