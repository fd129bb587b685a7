/*
 * Fills a request's cell; by default rowTick ignores the tick it is given.
 */
package italy.mlsac.net.pipeline.occlusion;

public interface OcclusionPolicy {
	default void rowTick(long worldTick) {
	}

	void resolveTick(WallCheckRequest job);

	void resolveClick(WallCheckRequest job);
}
