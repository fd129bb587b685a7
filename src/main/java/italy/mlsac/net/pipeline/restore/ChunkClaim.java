package italy.mlsac.net.pipeline.restore;

/**
 * Asks the shared byte budget for room before rows are kept; false
 * when the room could not be had.
 */
@FunctionalInterface
interface ChunkClaim {
    /**
     * RestoreBuffer implements this by forwarding to its BufferBudget, naming itself as the owner.
     */
    boolean claim(long bytes);
}
