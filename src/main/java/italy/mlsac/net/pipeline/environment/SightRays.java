/*
 * Sight rays already bound to one world and target; WorldSightLines.rays builds them.
 */
package italy.mlsac.net.pipeline.environment;

import italy.mlsac.net.pipeline.geometry.Vec3;

public interface SightRays {
	boolean provenClear();
	RayVerdict trace(Vec3 from, Vec3 to);
}
