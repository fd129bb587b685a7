/*
 * Bundles one occlusion check: the eyes to trace from, each eye's crosshair hit on the aim
 * surface, the aim surface itself, and the tight target box. of builds it from the current eye
 * sample and an optional previous one, so the probes try the current eye first.
 */
package italy.mlsac.net.pipeline.occlusion;

import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.LookDirection;
import italy.mlsac.net.pipeline.geometry.RayCast;
import italy.mlsac.net.pipeline.geometry.Vec3;
import italy.mlsac.net.pipeline.player.PlayerSample;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public record WallCheckRequest(
		OcclusionKind kind,
		OcclusionCell cell,
		UUID world,
		List<Vec3> eyes,
		List<Vec3> crosshairEnds,
		Box surface,
		Box tight) {
	// A body shorter than upright height gets the aim surface's top raised
	// toward it, by at most MAXIMUM_RAISE.
	private static final double UPRIGHT_BODY_HEIGHT = 1.8;
	private static final double MAXIMUM_RAISE = 0.3;

	public static WallCheckRequest of(
			OcclusionKind kind,
			OcclusionCell cell,
			PlayerSample eye,
			PlayerSample previousEye,
			Box possible,
			Box tight,
			double lookYaw,
			double lookPitch) {
		List<Vec3> eyes = new ArrayList<>(2);
		eyes.add(eye.eye());
		if (previousEye != null) {
			eyes.add(previousEye.eye());
		}
		// With no possible box given, the tight box doubles as the aim surface.
		Box surface = possible != null ? possible : tight;
		// For example, a tight box 1.5 high gets a raise of 0.3, and one 1.7 high gets 0.1; a box
		// 1.8 or taller gives zero or less, so the surface is left as it is.
		double raise = Math.min(MAXIMUM_RAISE, UPRIGHT_BODY_HEIGHT - tight.sizeY());
		if (raise > 0.0) {
			surface = surface.raisedTop(raise);
		}
		Vec3 direction = LookDirection.of(lookYaw, lookPitch);
		List<Vec3> ends = new ArrayList<>(eyes.size());
		for (Vec3 point : eyes) {
			// An entry is null when the look ray misses the surface. Its index matches the eyes
			// list, and the crosshair probes skip eyes whose entry is null.
			ends.add(RayCast.entryOrNull(surface, point, direction));
		}
		return new WallCheckRequest(kind, cell, eye.world(), eyes, ends, surface, tight);
	}
}
