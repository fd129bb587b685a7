package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.lifecycle.PlayerTick;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.penalty.AnimationStateChanged;
import italy.mlsac.net.pipeline.engine.PipelineInput;
import italy.mlsac.net.player.PlayerChangedWorld;
import italy.mlsac.net.player.PlayerDied;
import italy.mlsac.net.player.PlayerJoined;
import italy.mlsac.net.player.PlayerLeft;
import italy.mlsac.net.player.PlayerRespawned;
import italy.mlsac.net.player.PlayerTeleported;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Relays bus events into the pipeline: the [ServerTick], every player's
 * ticks ([PlayerTick]), join/leave, death/respawn, world change and
 * teleport; animation changes ([AnimationStateChanged]) go to the
 * shared animating set.
 */
public final class LifeFeed {

    /**
     * The bus the events arrive on.
     */
    private final EventBus bus;

    /**
     * The pipeline the events feed.
     */
    private final PipelineInput pipeline;

    /**
     * The shared animating set the animation changes update.
     */
    private final AnimatingPlayers animations;

    /**
     * One subscription per relayed kind, cancelled on [#stop].
     */
    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * @param bus the bus the events arrive on
     * @param pipeline the pipeline the events feed
     * @param animations the shared animating set the animation changes update
     */
    public LifeFeed(EventBus bus, PipelineInput pipeline, AnimatingPlayers animations) {
        this.bus = bus;
        this.pipeline = pipeline;
        this.animations = animations;
    }

    /**
     * Opens the subscriptions, one per event kind.
     */
    public void start() {
        // All nine subscriptions are opened while the stream arguments are evaluated, then added
        // in this order. Calling start twice without stop subscribes every kind twice, and each
        // event is then relayed twice.
        Stream.<Subscription>of(
                on(ServerTick.class, tick -> pipeline.gameTick(tick.tick())),
                on(PlayerTick.class, tick -> pipeline.playerTick(tick.player(), tick.tick())),
                on(PlayerJoined.class, joined -> pipeline.joined(joined.player())),
                on(PlayerLeft.class, left -> pipeline.quit(left.player())),
                on(PlayerDied.class, died -> pipeline.died(died.player())),
                on(PlayerRespawned.class, respawned -> pipeline.respawned(respawned.player())),
                on(PlayerChangedWorld.class, moved -> pipeline.worldSwitched(moved.player())),
                on(PlayerTeleported.class, teleported -> pipeline.teleported(teleported.player())),
                on(AnimationStateChanged.class, animations::changed))
                .forEach(subscriptions::add);
    }

    /**
     * Cancels the subscriptions and clears the animating set.
     */
    public void stop() {
        // Cancel before clearing the list so that no handle is lost. The empty list lets a later
        // start begin afresh.
        subscriptions.forEach(Subscription::cancel);
        subscriptions.clear();
        // Cleared only after the subscriptions are cancelled, so markers from this run do not
        // survive into a restart.
        animations.clear();
    }

    /**
     * Subscribes one event kind on the bus.
     *
     * @param <E> the event kind
     * @param type the event kind
     * @param reaction the call made for each event
     * @return the subscription
     */
    private <E> Subscription on(Class<E> type, Consumer<? super E> reaction) {
        // The returned handle is the only way to cancel, so callers must keep it for stop.
        return bus.subscribe(type, reaction);
    }
}
