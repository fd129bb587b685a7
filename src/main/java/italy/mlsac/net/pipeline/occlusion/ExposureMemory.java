/*
 * Caches the last computed exposure for one world, list of eyes and tight box, so that an
 * identical request can reuse it up to twenty times before it must be recomputed. Eyes match only
 * when every coordinate is exactly equal. Callers check reusable before calling reuse, and
 * remember resets the count after each fresh computation.
 */
package italy.mlsac.net.pipeline.occlusion;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

final class ExposureMemory {
	private static final int REUSE_LIMIT = 20;
	private static final int AXES = 3;

	private UUID world;
	private double[] eyeCoordinates = new double[AXES * 2];
	/**
	 * -1 marks an empty memory, and reusable checks it first so that the still-null world and box
	 * are never touched.
	 */
	private int eyeCount = -1;
	private Box tight;
	private double exposure;
	private int reuses;

	boolean reusable(WallCheckRequest job) {
		return eyeCount >= 0 && reuses < REUSE_LIMIT && world.equals(job.world()) && sameEyes(job.eyes())
				&& tight.sameBounds(job.tight());
	}

	double reuse() {
		reuses = reuses + 1;
		return exposure;
	}

	void remember(WallCheckRequest job, double computed) {
		List<Vec3> eyes = job.eyes();
		// The buffer only grows, so entries past eyeCount may be stale; sameEyes reads only the
		// first eyeCount eyes.
		if (eyeCoordinates.length < eyes.size() * AXES) {
			eyeCoordinates = Arrays.copyOf(eyeCoordinates, eyes.size() * AXES);
		}
		for (int e = 0; e < eyes.size(); e++) {
			Vec3 eye = eyes.get(e);
			eyeCoordinates[e * AXES] = eye.x();
			eyeCoordinates[e * AXES + 1] = eye.y();
			eyeCoordinates[e * AXES + 2] = eye.z();
		}
		world = job.world();
		eyeCount = eyes.size();
		tight = job.tight();
		exposure = computed;
		reuses = 0;
	}

	private boolean sameEyes(List<Vec3> candidate) {
		if (candidate.size() != eyeCount) {
			return false;
		}
		for (int e = 0; e < eyeCount; e++) {
			Vec3 other = candidate.get(e);
			if (eyeCoordinates[e * AXES] != other.x() || eyeCoordinates[e * AXES + 1] != other.y()
					|| eyeCoordinates[e * AXES + 2] != other.z()) {
				return false;
			}
		}
		return true;
	}
}
