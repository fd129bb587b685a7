package italy.mlsac.net.suppression.lag;

/**
 * A distance band, in blocks, a setback snap works within - a band rather than a point,
 * so the warps never repeat one distance.
 */
public record SnapReach(double nearestBlocks, double farthestBlocks) {

    /** @return whether {@code distance} blocks lies within this band, both ends included */
    public boolean admits(double distance) {
        // Both ends are included: with LIGHT's 0.3-3.0 band, distances of exactly 0.3 and 3.0 are
        // admitted.
        return distance >= nearestBlocks && distance <= farthestBlocks;
    }
}
