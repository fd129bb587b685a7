/*
 * Formats epoch-millisecond times in a configured zone. It gives either a "dd.MM HH:mm" stamp or a
 * coarse age measured against an injected clock. The OptionalLong overloads print "-" when the
 * time is unknown.
 */
package italy.mlsac.net.dossier;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.OptionalLong;
import java.util.function.LongSupplier;

public final class DossierTimes {

	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd.MM HH:mm");

	static final String UNKNOWN = "-";

	private final LongSupplier wallMillis;
	private final ZoneId zone;

	public DossierTimes(LongSupplier wallMillis, ZoneId zone) {
		this.wallMillis = wallMillis;
		this.zone = zone;
	}

	public String stamp(long epochMillis) {
		return STAMP.withZone(this.zone).format(Instant.ofEpochMilli(epochMillis));
	}

	public String stamp(OptionalLong epochMillis) {
		return epochMillis.isPresent() ? stamp(epochMillis.getAsLong()) : UNKNOWN;
	}

	public String ago(long epochMillis) {
		// Times in the future clamp to 0s. Integer division rounds each unit down, so 119 seconds
		// prints "1m".
		long seconds = Math.max(0L, (this.wallMillis.getAsLong() - epochMillis) / 1000L);
		if (seconds < 60L) {
			return seconds + "s";
		}
		long minutes = seconds / 60L;
		if (minutes < 60L) {
			return minutes + "m";
		}
		long hours = minutes / 60L;
		// Hours switch to days only at 48 hours: 47 hours prints "47h", and 50 hours prints "2d".
		return hours < 48L ? hours + "h" : (hours / 24L) + "d";
	}

	public String ago(OptionalLong epochMillis) {
		return epochMillis.isPresent() ? ago(epochMillis.getAsLong()) : UNKNOWN;
	}
}
