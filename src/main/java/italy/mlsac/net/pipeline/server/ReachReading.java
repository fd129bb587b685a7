package italy.mlsac.net.pipeline.server;

import org.bukkit.entity.Player;

/** The interaction range a player has, read per player from server state. */
@FunctionalInterface
public interface ReachReading {

    /** Never readable: every answer is {@code null}. */
    ReachReading ABSENT = player -> null;

    /** The range, or {@code null} where it cannot be read. */
    Double reach(Player player);

    /** Reads through a slot; by default the same as reading its player. */
    default Double reach(ServerPlayerSlot slot) {
        // The default ignores the instances stored on the slot; an override can use them to skip a
        // lookup on every read.
        return reach(slot.player());
    }
}
