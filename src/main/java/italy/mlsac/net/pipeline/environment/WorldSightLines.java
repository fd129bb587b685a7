package italy.mlsac.net.pipeline.environment;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.UUID;

/** One world's sight rays. */
public interface WorldSightLines {
	RayVerdict trace(UUID worldId, Vec3 eyes, Vec3 point);

	/** Whether the target is proven visible from the eyes; false by default. */
	default boolean provenClear(UUID worldId, Vec3 eyes, Box target) {
		// Unless overridden, visibility is never proven and only traces answer.
		return false;
	}

	/** Binds the world, eyes and target once and answers through this instance. */
	default SightRays rays(UUID worldId, Vec3 eyes, Box target) {
		// Captured so the anonymous view delegates to this instance, with world and target fixed
		// at creation.
		WorldSightLines lines = this;
		return new SightRays() {
			@Override public boolean provenClear() { return lines.provenClear(worldId, eyes, target); }
			// This eyes parameter shadows the bound eyes, so traces start from the passed-in
			// point.
			@Override public RayVerdict trace(Vec3 eyes, Vec3 point) { return lines.trace(worldId, eyes, point); }
		};
	}
}
