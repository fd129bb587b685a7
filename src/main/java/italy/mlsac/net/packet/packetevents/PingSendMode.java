/*
 * Chooses how transaction pings are delivered, based on the mlsac.ping.send system property. Each
 * mode builds its PingDelivery around the shared ReachableChannels and the sender's write
 * callback.
 */
package italy.mlsac.net.packet.packetevents;

import java.util.Locale;

enum PingSendMode {

	BASELINE("baseline"),
	LOOP("loop"),
	BATCH("batch");

	static final String PROPERTY = "mlsac.ping.send";

	static final PingSendMode DEFAULT = BATCH;

	private final String key;

	PingSendMode(String key) {
		this.key = key;
	}

	String key() {
		return key;
	}

	static PingSendMode fromSystemProperty() {
		return parse(System.getProperty(PROPERTY));
	}

	/**
	 * Matching trims the text and ignores case, and null or unknown text falls back to BATCH.
	 * Example: " Loop " gives LOOP, while "fast" gives BATCH.
	 */
	static PingSendMode parse(String raw) {
		if (raw == null) return DEFAULT;
		var wanted = raw.trim().toLowerCase(Locale.ROOT);
		for (var mode : values()) {
			if (mode.key.equals(wanted)) return mode;
		}
		return DEFAULT;
	}

	PingDelivery delivery(ReachableChannels channels, PingWrite write) {
		return switch (this) {
			case BASELINE -> new DirectPings(write);
			case LOOP -> new LoopPings(channels, write);
			case BATCH -> new BurstPings(channels, write);
		};
	}
}
