/*
 * Provides the terrain checks SetbackLag applies to a chosen target: whether its chunk is loaded
 * and whether the spot is passable.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.motion.WorldPoint;

/** 瞬移欺骗对落脚位置的探查口：区块是否已载、位置是否可穿行。 */
public interface SetbackTerrain {
    /**
     * Called before passable, so passable only sees points whose chunk is reported loaded.
     */
    boolean chunkLoaded(WorldPoint point);

    /** 落脚位置是否可穿行。 */
    boolean passable(WorldPoint point);
}
