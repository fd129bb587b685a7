/*
 * Resolves tick requests by filling only the cell's exposure, taking the value from the probe,
 * from ExposureMemory, or from the previous check. Click requests instead get a slack margin, plus
 * a ray verdict derived from that margin.
 */
package italy.mlsac.net.pipeline.occlusion;

import java.util.function.IntSupplier;

public final class LiveOcclusion implements OcclusionPolicy {
	private static final int HALF_RATE = 10;

	private final OcclusionProbe probe;
	private final IntSupplier checksPerSecond;
	private final ExposureMemory memory = new ExposureMemory();
	private long rowTick;
	private long lastCheckTick = Long.MIN_VALUE;
	private double lastExposure;

	public LiveOcclusion(OcclusionProbe probe) {
		this(probe, () -> 20);
	}

	public LiveOcclusion(OcclusionProbe probe, IntSupplier checksPerSecond) {
		this.probe = probe;
		this.checksPerSecond = checksPerSecond;
	}

	@Override
	public void rowTick(long tick) {
		rowTick = tick;
	}

	@Override
	public void resolveTick(WallCheckRequest job) {
		// At ten checks per second, an even row tick that follows a checked odd tick repeats that
		// result without probing. For example, with checks at 7, 8, 9 and 10, the probe runs at 7
		// and 9 and is skipped at 8 and 10, because a skip does not update lastCheckTick.
		if (rowTick % 2 == 0 && lastCheckTick == rowTick - 1 && checksPerSecond.getAsInt() == HALF_RATE) {
			job.cell().exposure(lastExposure);
			return;
		}
		double exposure;
		if (memory.reusable(job)) {
			exposure = memory.reuse();
		} else {
			exposure = probe.exposure(job);
			memory.remember(job, exposure);
		}
		job.cell().exposure(exposure);
		lastExposure = exposure;
		lastCheckTick = rowTick;
	}

	@Override
	public void resolveClick(WallCheckRequest job) {
		double margin = probe.pickSlack(job);
		job.cell().wallMargin(margin);
		job.cell().rayOccluded(MarginVerdict.of(margin));
	}
}
