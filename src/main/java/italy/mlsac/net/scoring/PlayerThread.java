package italy.mlsac.net.scoring;

import java.util.UUID;

/**
 * Runs work on a player's thread and tells whether the player is online.
 */
public interface PlayerThread {
    /**
     * FlagProcessor asks again on the task's tick, because a player online at scheduling may have
     * left.
     */
    boolean online(UUID player);

    /** Schedules the task for the player's next tick. False when it could
     * not be scheduled. */
    boolean runNextTick(UUID player, Runnable task);
}
