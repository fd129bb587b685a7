/*
 * Parses one exempt-region text into one of three record forms, and decides, from a player's world
 * and top region, whether that entry exempts them. parse trims and lowercases, and exempts
 * compares ignoring case. Only the world-wide form can answer without region data.
 */
package italy.mlsac.net.config.detection;

import java.util.Locale;
import java.util.Optional;

// le tre forme di eccezioni-regioni: 'world:*', 'world:region', 'region'.
public sealed interface RegionEntry {

	boolean exempts(String currentWorld, Optional<String> topRegion);

	// 'world:*' non richiede lo stato regionale.
	boolean needsRegionLookup();

	String text();

	static RegionEntry parse(String raw) {
		String entry = raw.trim().toLowerCase(Locale.ROOT);

		// solo il suffisso esatto ':*' e' il wildcard di mondo.
		if (entry.endsWith(":*")) {
			return new WholeWorld(entry.substring(0, entry.length() - 2));
		}

		int colon = entry.indexOf(':');
		// Example: 'Spawn' gives RegionAnywhere('spawn'), and 'lobby:spawn' gives
		// RegionInWorld('lobby', 'spawn'), split at the first colon.
		if (colon < 0) return new RegionAnywhere(entry);

		return new RegionInWorld(entry.substring(0, colon), entry.substring(colon + 1));
	}

	// 'world:*'
	record WholeWorld(String world) implements RegionEntry {
		@Override public boolean exempts(String currentWorld, Optional<String> topRegion) {
			// A null currentWorld never matches, because equalsIgnoreCase returns false for null.
			return this.world.equalsIgnoreCase(currentWorld);
		}
		@Override public boolean needsRegionLookup() { return false; }
		@Override public String text() { return this.world + ":*"; }
	}

	record RegionInWorld(String world, String region) implements RegionEntry {
		@Override public boolean exempts(String currentWorld, Optional<String> topRegion) {
			// Both the world and the region must match, and an empty topRegion never exempts.
			return this.world.equalsIgnoreCase(currentWorld)
					&& topRegion.filter(this.region::equalsIgnoreCase).isPresent();
		}
		@Override public boolean needsRegionLookup() { return true; }
		@Override public String text() { return this.world + ":" + this.region; }
	}

	record RegionAnywhere(String region) implements RegionEntry {
		@Override public boolean exempts(String currentWorld, Optional<String> topRegion) {
			return topRegion.filter(this.region::equalsIgnoreCase).isPresent();
		}
		@Override public boolean needsRegionLookup() { return true; }
		@Override public String text() { return this.region; }
	}
}
