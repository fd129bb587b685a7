package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.pipeline.live.ServerHooks;
import italy.mlsac.net.player.PlayerLeft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.entity.Player;

/**
 * Runs the per-player work on ticks: a server tick runs every online player's work; a player tick runs only that
 * player's. A player who leaves is forgotten by every work.
 *
 * <p>The tick number passed to the work is the one carried by the event.</p>
 */
public final class TickedPlayers implements ServerHooks {

    private final EventBus bus;
    private final ServerRoster roster;
    private final List<PlayerTickWork> works;
    private final List<Subscription> subscriptions = new ArrayList<>();

    public TickedPlayers(EventBus bus, ServerRoster roster, List<PlayerTickWork> works) {
        this.bus = bus;
        this.roster = roster;
        // The works are copied, so later changes to the caller's list are not seen; a null work is
        // rejected here.
        this.works = List.copyOf(works);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        // Every subscription is kept so that stop() can cancel each one.
        Stream.of(
                        this.bus.subscribe(ServerTick.class, tick ->
                                this.roster.online()
                                        .forEach(player -> perform(player, tick.tick()))),
                        this.bus.subscribe(PlayerTick.class, this::single),
                        this.bus.subscribe(PlayerLeft.class, left ->
                                this.works.forEach(work -> work.forget(left.player())))
                )
                .forEach(this.subscriptions::add);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        this.subscriptions.forEach(Subscription::cancel);
        // Emptied so a later start() records only its own subscriptions.
        this.subscriptions.clear();
    }

    private void single(PlayerTick tick) {
        // A tick for a player the roster does not hold runs no work.
        this.roster.player(tick.player()).ifPresent(player -> perform(player, tick.tick()));
    }

    private void perform(Player player, long tick) {
        // Works run in the order they were given, one after another for the player.
        this.works.forEach(work -> work.perform(player, tick));
    }
}
