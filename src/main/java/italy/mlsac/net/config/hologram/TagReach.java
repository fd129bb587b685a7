package italy.mlsac.net.config.hologram;

/** How far the stack reaches: history depth and visibility. */
public record TagReach(int pastChecksShown, int seenWithinBlocks) {

    static TagReach stock() {
        // Five past checks, seen within 30 blocks; both lie inside the reader's 1-20 and 8-128
        // ranges.
        return new TagReach(5, 30);
    }
}
