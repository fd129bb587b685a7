/*
 * Holds one shared enabled flag and two lists of exempt-region entries, one per check, and reports
 * whether checking either list needs the player's region.
 */
package italy.mlsac.net.config.detection;

import java.util.List;

// regioni WorldGuard esenti: entries per aim, crystalEntries per crystal.
public record RegionSettings(
		boolean enabled,
		List<RegionEntry> entries,
		List<RegionEntry> crystalEntries
) {

	public RegionSettings {
		// List.copyOf makes both lists immutable and rejects null lists or null elements.
		entries = List.copyOf(entries);
		crystalEntries = List.copyOf(crystalEntries);
	}

	public RegionSettings(boolean enabled, List<RegionEntry> entries) {
		// The crystal list starts empty here.
		this(enabled, entries, List.of());
	}

	public static RegionSettings pluginDefaults() {
		return new RegionSettings(true, List.of());
	}

	public boolean needsRegionLookup() {
		// Returns false when disabled, or when every entry is a world wildcard, since those match
		// on the world alone.
		return this.enabled && this.entries.stream().anyMatch(RegionEntry::needsRegionLookup);
	}

	public boolean crystalNeedsRegionLookup() {
		return this.enabled && this.crystalEntries.stream().anyMatch(RegionEntry::needsRegionLookup);
	}

	// record immutabili: gli helper `withX` restituiscono copie.
	public RegionSettings withEnabled(boolean value) {
		return new RegionSettings(value, this.entries, this.crystalEntries);
	}

	public RegionSettings withEntries(List<RegionEntry> value) {
		return new RegionSettings(this.enabled, value, this.crystalEntries);
	}

	public RegionSettings withEntries(List<RegionEntry> aim, List<RegionEntry> crystal) {
		return new RegionSettings(this.enabled, aim, crystal);
	}
}
