package italy.mlsac.net.suppression.server.bukkit.cadence;

import italy.mlsac.net.suppression.lag.runtime.LagActuator;
import italy.mlsac.net.suppression.lag.runtime.TickFrame;

/**
 * The pipeline's access to one lagged player.
 */
public interface LagSubject {

    /** The player's tick frame at the given time and observed tick. */
    TickFrame frame(long nowMillis, long observedTick);

    /** The actuator that applies lag to this player. */
    LagActuator actuator();
}
