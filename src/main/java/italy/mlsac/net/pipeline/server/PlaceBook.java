package italy.mlsac.net.pipeline.server;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Last known world position per player, so a player whose entity the current thread does not own can still be
 * described.
 *
 * <p>Positions are recorded by the tick sweep on each player's own thread; a read on the owning thread takes the
 * live position, any other read takes the recorded one. Entries are dropped when a player is forgotten.
 */
public final class PlaceBook implements PlayerTickWork {

    private final ThreadOwnership ownership;
    /**
     * Concurrent because the sweep writes from each player's own thread while any thread may read.
     */
    private final Map<UUID, PlayerPlace> remembered = new ConcurrentHashMap<>();

    public PlaceBook(ThreadOwnership ownership) {
        this.ownership = ownership;
    }

    public Optional<PlayerPlace> of(Player player) {
        // Only the owning thread reads the live entity; any other thread gets the last sweep's
        // copy, which is empty before the first sweep.
        if (ownership.ownsEntity(player)) {
            return Optional.of(PlayerPlace.of(player));
        }
        return Optional.ofNullable(remembered.get(player.getUniqueId()));
    }

    @Override
    public void perform(Player player, long tick) {
        // Overwrites the previous record, so there is at most one entry per player.
        remembered.put(player.getUniqueId(), PlayerPlace.of(player));
    }

    @Override
    public void forget(UUID player) {
        remembered.remove(player);
    }
}
