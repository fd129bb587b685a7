package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.pipeline.environment.PlayerStates;
import italy.mlsac.net.pipeline.player.PlayerSample;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnPart;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Fresh facts about live players, taken only on the thread that owns the player, read off the live handle. */
public final class BukkitPlayerStates implements PlayerStates {

    private final ServerRoster roster;
    private final ThreadOwnership ownership;
    private final SampleReading reading;
    private final PingReading ping;
    private final PluginLog log;

    /**
     * The last reading, and the thread it was taken on. Written where the reading is taken,
     * read the moment after, on that same thread, and the reader compares both before it trusts
     * the handle.
     */
    private volatile BukkitPlayerStates.Resolved lastSampled;

    public BukkitPlayerStates(ServerRoster roster, ThreadOwnership ownership,
            SampleReading reading, PingReading ping, PluginLog log) {
        this.roster = roster;
        this.ownership = ownership;
        this.reading = reading;
        this.ping = ping;
        this.log = log;
    }

    @Override
    public List<UUID> connectedPlayers() {
        // A fresh list on every call, so callers may change it without touching the roster.
        List<UUID> ids = new ArrayList<>();
        for (Player player : roster.online()) {
            ids.add(player.getUniqueId());
        }
        return ids;
    }

    @Override
    public PlayerSample sample(UUID player) {
        return sample(player, true);
    }

    @Override
    public PlayerSample sample(UUID player, boolean complete) {
        Optional<Player> found = roster.player(player);
        // An id with no player behind it is answered with null, not an exception.
        if (found.isEmpty()) {
            return null;
        }
        return sample(player, new ServerPlayerSlot(found.get()), complete);
    }

    @Override
    public PlayerSample sample(UUID player, boolean complete, PlayerTurn turn) {
        // The slot kept on the turn is reused so every sample of one turn reads the same player
        // object. The first sample of the turn looks the player up and keeps the slot.
        ServerPlayerSlot slot = (ServerPlayerSlot) turn.part(TurnPart.SERVER_PLAYER);
        if (slot == null) {
            Optional<Player> found = roster.player(player);
            if (found.isEmpty()) {
                return null;
            }
            slot = new ServerPlayerSlot(found.get());
            turn.keep(TurnPart.SERVER_PLAYER, slot);
        }
        return sample(player, slot, complete);
    }

    /**
     * Takes the reading on the thread that owns the player, recording the object it came from
     * so the same-turn ping asks the same thing and not a new lookup that could land on another
     * instance.
     */
    private PlayerSample sample(UUID player, ServerPlayerSlot slot, boolean complete) {
        // Off the owning thread nothing is read and lastSampled is left untouched.
        if (!ownership.ownsEntity(slot.player())) {
            return null;
        }
        // Set before the read, so the record stays even when the read below fails.
        lastSampled = new Resolved(Thread.currentThread(), player, slot.player());
        try {
            return reading.read(slot, complete);
        } catch (RuntimeException failure) {
            log.warn(LogTopic.DATA, "A player state could not be sampled: " + failure.getClass().getSimpleName(), failure);
            return null;
        }
    }

    @Override
    public int serverPing(UUID player) {
        return pingOf(roster.player(player));
    }

    /**
     * The ping of the handle the last sample was taken from, when that sample was taken on this
     * thread for the same player; the record is used once. Otherwise the player is looked up anew.
     */
    @Override
    public int serverPingAfterSample(UUID player) {
        // Read once into a local, because the volatile field may change between the checks below.
        Resolved resolved = lastSampled;
        // A record from another thread or for another player is ignored and left in place; only a
        // match is consumed.
        if (resolved == null || resolved.thread() != Thread.currentThread() || !resolved.player().equals(player)) {
            return serverPing(player);
        }
        // Cleared so a second ping in the same turn looks the player up again.
        lastSampled = null;
        return pingOf(Optional.of(resolved.handle()));
    }

    /** The ping in milliseconds, or -1 when there is no player or it cannot be read. */
    private int pingOf(Optional<Player> found) {
        if (found.isEmpty()) {
            return -1;
        }
        // -1 stands for both no player and an unreadable ping; callers cannot tell them apart.
        try {
            return ping.millis(found.get());
        } catch (RuntimeException failure) {
            log.debug(LogTopic.DATA, () -> "Server ping unavailable: " + failure);
            return -1;
        }
    }

    /**
     * The object a reading came from, remembered with the thread it came from.
     *
     * @param thread the thread the reading was taken on
     * @param player the player it was taken for
     * @param handle the object it was taken off, the only one a ping of the same turn may ask
     */
    private record Resolved(Thread thread, UUID player, Player handle) {
    }
}
