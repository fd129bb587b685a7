package italy.mlsac.net.pipeline.environment;

import java.time.Instant;

/** Operator-facing wall time. */
public interface WallClock {
	/** Wall time for the given purpose. */
	Instant instant(WallPurpose purpose);

	/** Local-time text in the given format. */
	String localStamp(WallPurpose purpose, String operatorFormat);
}
