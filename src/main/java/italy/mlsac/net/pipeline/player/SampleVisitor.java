/*
 * Callback that visitNear invokes for each current sample in the scanned cells.
 */
package italy.mlsac.net.pipeline.player;

public interface SampleVisitor {

    void visit(PlayerSample sample);
}
