/*
 * A negative margin gives -1, a margin up to 0.1 gives 0, and anything larger gives 1.
 */
package italy.mlsac.net.pipeline.occlusion;

final class MarginVerdict {
	private static final double VISIBLE_MARGIN = 0.1;

	private MarginVerdict() {
	}

	static int of(double margin) {
		if (margin < 0.0) {
			return -1;
		}
		return margin <= VISIBLE_MARGIN ? 0 : 1;
	}
}
