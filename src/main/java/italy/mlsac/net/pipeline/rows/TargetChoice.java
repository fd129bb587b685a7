/*
 * Target chosen for a row, with its source code and an in-range value; NONE means no target.
 */
package italy.mlsac.net.pipeline.rows;

import italy.mlsac.net.pipeline.player.PlayerSample;

record TargetChoice(PlayerSample target, int source, int inRange) {
    /* Where the chosen target came from. */
    static final int FROM_NOTHING = 0;
    static final int FROM_LAST_ATTACK = 1;
    static final int FROM_VIEW = 2;
    static final TargetChoice NONE = new TargetChoice(null, FROM_NOTHING, 0);
}
