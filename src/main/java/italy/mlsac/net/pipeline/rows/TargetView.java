/*
 * Per-row summary of the aimed target and how long it was held.
 */
package italy.mlsac.net.pipeline.rows;

public record TargetView(int source, boolean changed, double lockedOnMillis, int inRange) {}
