/*
 * Entity move update: relative deltas, absolute coordinates, or no position at all.
 */
package italy.mlsac.net.pipeline.compensation;

public record EntityMove(int entityNumber, boolean relative,
    boolean carriesPosition, double x, double y, double z) {
}
