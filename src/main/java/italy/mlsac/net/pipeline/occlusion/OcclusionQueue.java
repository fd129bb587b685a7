package italy.mlsac.net.pipeline.occlusion;

import java.util.ArrayDeque;

public final class OcclusionQueue {
	private static final int CAPACITY = 400;

	private final ArrayDeque<WallCheckRequest> jobs = new ArrayDeque<>();
	private final OcclusionPolicy policy;
	/**
	 * Lets runAll skip the policy's rowTick when nothing was enqueued since the last drain.
	 */
	private boolean pending;

	public OcclusionQueue(OcclusionPolicy policy) {
		this.policy = policy;
	}

	public void enqueue(WallCheckRequest job) {
		pending = true;
		jobs.addLast(job);
		// Past CAPACITY the oldest job is dropped unresolved, so its cell keeps whatever values it
		// held.
		if (jobs.size() > CAPACITY) {
			jobs.pollFirst();
		}
	}

	// Hands the row tick to the policy, then drains the queue; nothing happens
	// when no job is pending.
	public void runAll(long rowTick) {
		if (!pending) {
			return;
		}
		policy.rowTick(rowTick);
		runAll();
	}

	public void runAll() {
		if (!pending) {
			return;
		}
		while (!jobs.isEmpty()) {
			WallCheckRequest job = jobs.pollFirst();
			job.kind().resolve(policy, job);
		}
		pending = false;
	}

	public void abandon() {
		jobs.clear();
		pending = false;
	}
}
