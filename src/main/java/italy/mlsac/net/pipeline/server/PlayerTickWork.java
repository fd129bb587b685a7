package italy.mlsac.net.pipeline.server;

import java.util.UUID;

import org.bukkit.entity.Player;

/** Work the tick sweep performs at a player each tick. */
public interface PlayerTickWork {

    /**
     * tick is the sweep's counter, which lets implementations spread their work over several
     * ticks.
     */
    void perform(Player player, long tick);

    /** Drops whatever is remembered about a player that has left. */
    void forget(UUID player);
}
