/*
 * Decides whether a buffer may hold more bytes. False refuses the claim.
 */
package italy.mlsac.net.pipeline.restore;

interface BufferBudget {
    boolean claim(RestoreBuffer buffer, long bytes);
}
