/*
 * Answers occlusion questions about a target by tracing rays from each eye through
 * WorldSightLines. The verdict methods return 0 as soon as one eye traces clear, 1 when cuts are
 * found and no ray is unknown, and -1 otherwise. pickSlack widens the crosshair point step by step
 * until some ray clears. exposure scores, for the best eye, the share of nine points in the tight
 * box that it can see. Rays shorter than 0.001 count as clear without querying the world.
 */
package italy.mlsac.net.pipeline.occlusion;

import italy.mlsac.net.pipeline.environment.RayVerdict;
import italy.mlsac.net.pipeline.environment.SightRays;
import italy.mlsac.net.pipeline.environment.WorldSightLines;
import italy.mlsac.net.pipeline.geometry.Box;
import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OcclusionProbe {
	private static final double SHORTEST_SEGMENT = 1.0E-3;
	/**
	 * Shifts are tried in order and the first one with a clear ray is returned as the margin, so
	 * 0.0 means the exact crosshair point was visible.
	 */
	private static final double[] MARGIN_SHIFTS = { 0.0, 0.03, 0.1, 0.3 };
	private static final double EDGE_PULLBACK = 0.05;
	private static final double EXPOSURE_POINTS = 9.0;
	private static final double FULLY_EXPOSED = 1.0;
	private static final int EXPOSURE_TARGETS = 9;
	private static final int CORNERS = 8;

	private final WorldSightLines rays;

	public OcclusionProbe(WorldSightLines rays) {
		this.rays = rays;
	}

	/**
	 * Eyes whose look ray missed the surface have a null end and are skipped; if no end exists at
	 * all, hasCut stays false and the result is -1.
	 */
	public int crosshairVerdict(WallCheckRequest job) {
		boolean hasCut = false;
		boolean unknown = false;
		for (int e = 0; e < job.eyes().size(); e++) {
			Vec3 end = job.crosshairEnds().get(e);
			if (end == null) {
				continue;
			}
			RayVerdict verdict = trace(job.world(), job.eyes().get(e), end);
			if (verdict == RayVerdict.CLEAR) {
				return 0;
			}
			if (verdict == RayVerdict.UNKNOWN) {
				unknown = true;
			} else {
				hasCut = true;
			}
		}
		// A cut seen from one eye and an unknown from another still give -1, because the unknown
		// eye might have been clear.
		return hasCut && !unknown ? 1 : -1;
	}

	public int centreVerdict(WallCheckRequest job) {
		boolean hasCut = false;
		boolean unknown = false;
		Vec3 centre = job.tight().centre();
		for (Vec3 eye : job.eyes()) {
			RayVerdict verdict = trace(job.world(), eye, centre);
			if (verdict == RayVerdict.CLEAR) {
				return 0;
			}
			if (verdict == RayVerdict.UNKNOWN) {
				unknown = true;
			} else {
				hasCut = true;
			}
		}
		return hasCut && !unknown ? 1 : -1;
	}

	public double pickSlack(WallCheckRequest job) {
		boolean anyChecked = false;
		boolean anyUnknown = false;
		for (double shift : MARGIN_SHIFTS) {
			for (int e = 0; e < job.eyes().size(); e++) {
				Vec3 end = job.crosshairEnds().get(e);
				if (end == null) {
					continue;
				}
				anyChecked = true;
				// At shift 0 only the crosshair end itself is traced. Larger shifts trace 14
				// neighbours, all clamped into the surface box; for example, shift 0.1 moves ±0.1
				// along each single axis and along all eight diagonals.
				for (Vec3 probe : probes(end, shift, job.surface())) {
					RayVerdict verdict = trace(job.world(), job.eyes().get(e), probe);
					if (verdict == RayVerdict.UNKNOWN) {
						anyUnknown = true;
						continue;
					}
					if (verdict == RayVerdict.CLEAR) {
						return shift;
					}
				}
			}
		}
		// An unknown ray does not stop the search, so a later clear ray still returns its shift.
		// 1.0 means every probe up to shift 0.3 was blocked, while -1 means no crosshair end
		// existed or some ray was unknown.
		return anyChecked && !anyUnknown ? FULLY_EXPOSED : -1.0;
	}

	public double exposure(WallCheckRequest job) {
		Box tight = job.tight();
		Vec3 centre = tight.centre();
		Box targetSpan = targetSpan(tight, centre);
		// Targets are built only once an eye is not proven clear.
		Vec3[] targets = null;
		// An eye with an unknown ray scores -1, so it wins only when no eye gives a real share;
		// with no eyes at all the result stays -1.
		double best = -1.0;
		for (Vec3 eye : job.eyes()) {
			SightRays bundle = rays.rays(job.world(), eye, targetSpan);
			// A bundle proven clear over the whole target span scores the eye as fully exposed,
			// and the nine points are then never built or traced.
			double share = bundle.provenClear() ? FULLY_EXPOSED
					: eyeExposure(bundle, eye, targets == null ? (targets = exposureTargets(tight, centre)) : targets);
			if (share > best) {
				best = share;
			}
			// 1.0 is the highest possible share, so no later eye can beat it.
			if (best >= FULLY_EXPOSED) {
				break;
			}
		}
		return best;
	}

	private double eyeExposure(SightRays bundle, Vec3 eye, Vec3[] targets) {
		int visible = 0;
		for (Vec3 point : targets) {
			RayVerdict verdict = Math.sqrt(eye.squaredDistanceTo(point)) < SHORTEST_SEGMENT ? RayVerdict.CLEAR
					: bundle.trace(eye, point);
			if (verdict == RayVerdict.UNKNOWN) {
				// One unknown ray voids the whole eye rather than counting as a blocked point.
				return -1.0;
			}
			if (verdict == RayVerdict.CLEAR) {
				visible++;
			}
		}
		// For example, if the centre and four corners are clear, the share is 5/9, about 0.556.
		return visible / EXPOSURE_POINTS;
	}

	// Centre first, then the eight corners pulled in toward the centre.
	private static Vec3[] exposureTargets(Box tight, Vec3 centre) {
		Vec3[] points = new Vec3[EXPOSURE_TARGETS];
		points[0] = centre;
		for (int c = 0; c < CORNERS; c++) {
			double x = (c & 1) == 0 ? tight.low().x() : tight.high().x();
			double y = (c & 2) == 0 ? tight.low().y() : tight.high().y();
			double z = (c & 4) == 0 ? tight.low().z() : tight.high().z();
			// Each corner moves 0.05 toward the centre on every axis; for example, an x of 10.0
			// with a centre x of 10.3 becomes 10.05.
			points[c + 1] = new Vec3(inset(x, centre.x()), inset(y, centre.y()), inset(z, centre.z()));
		}
		return points;
	}

	// Smallest box holding every exposure target.
	private static Box targetSpan(Box tight, Vec3 centre) {
		double lowX = inset(tight.low().x(), centre.x());
		double lowY = inset(tight.low().y(), centre.y());
		double lowZ = inset(tight.low().z(), centre.z());
		double highX = inset(tight.high().x(), centre.x());
		double highY = inset(tight.high().y(), centre.y());
		double highZ = inset(tight.high().z(), centre.z());
		// On an axis narrower than 0.1 the two insets cross over, so low and high swap places;
		// taking min and max keeps the span ordered and still holding every target.
		return new Box(
				lowest(lowX, highX, centre.x()), lowest(lowY, highY, centre.y()), lowest(lowZ, highZ, centre.z()),
				highest(lowX, highX, centre.x()), highest(lowY, highY, centre.y()), highest(lowZ, highZ, centre.z()));
	}

	private static double lowest(double low, double high, double centre) {
		return Math.min(Math.min(low, high), centre);
	}

	private static double highest(double low, double high, double centre) {
		return Math.max(Math.max(low, high), centre);
	}

	private static double inset(double edge, double centre) {
		// signum is 0 when the edge equals the centre, so a flat axis is left unchanged.
		return edge + Math.signum(centre - edge) * EDGE_PULLBACK;
	}

	private static List<Vec3> probes(Vec3 end, double epsilon, Box surface) {
		List<Vec3> points = new ArrayList<>(14);
		if (epsilon == 0.0) {
			points.add(end);
			return points;
		}
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					int weight = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
					// Weight 1 picks the six face neighbours and weight 3 the eight corner
					// neighbours, 14 points in all; the edge neighbours and the point itself are
					// left out.
					if (weight == 1 || weight == 3) {
						points.add(surface.clamp(
								new Vec3(end.x() + dx * epsilon, end.y() + dy * epsilon, end.z() + dz * epsilon)));
					}
				}
			}
		}
		return points;
	}

	private RayVerdict trace(UUID world, Vec3 from, Vec3 to) {
		// A near-zero-length ray counts as clear without asking the world.
		if (Math.sqrt(from.squaredDistanceTo(to)) < SHORTEST_SEGMENT) {
			return RayVerdict.CLEAR;
		}
		return rays.trace(world, from, to);
	}
}
