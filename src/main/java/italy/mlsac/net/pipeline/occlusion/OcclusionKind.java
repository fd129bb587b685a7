/*
 * Routes a request to the policy method that matches its kind, so the queue can dispatch every job
 * with a single call.
 */
package italy.mlsac.net.pipeline.occlusion;

public enum OcclusionKind {
	TICK {
		@Override
		void resolve(OcclusionPolicy policy, WallCheckRequest job) {
			policy.resolveTick(job);
		}
	},

	CLICK {
		@Override
		void resolve(OcclusionPolicy policy, WallCheckRequest job) {
			policy.resolveClick(job);
		}
	};

	abstract void resolve(OcclusionPolicy policy, WallCheckRequest job);
}
