package italy.mlsac.net.detection.choice;

import italy.mlsac.net.api.FallbackReason;
import italy.mlsac.net.api.ModelChoice;
import italy.mlsac.net.api.ModelSelection;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.config.ConfigApplied;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.player.PlayerLeft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * The live set of the players' model choices and the one place that resolves them against what can
 * actually be served, see {@link ModelAvailability}.
 *
 * <p>The map of explicit choices is a {@link ConcurrentHashMap} read lock-free; the availability and the
 * per-route counts are published behind volatile references and replaced wholesale.
 *
 * <p>A player who chose a model that cannot be served plays the server default instead. The choice
 * itself is kept and resolved again whenever the configuration is rebuilt, so it takes effect again once
 * the model can be served.
 */
public final class ModelSelections implements ModelSelectionDesk {

    private final Supplier<EffectiveConfig> config;
    private final EventBus bus;
    private final PluginLog log;

    /**
     * One explicit choice per player that made one. A player absent from this map plays the server
     * default; a request for {@link ModelChoice#DEFAULT} removes the player from it.
     */
    private final Map<UUID, ModelSelection> overrides = new ConcurrentHashMap<>();

    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * What can be served, replaced wholesale when the configuration is rebuilt or a refusal is recorded.
     * Volatile so it can be read without a lock.
     */
    private volatile ModelAvailability availability;

    /** How many players are on each effective route, replaced wholesale. */
    private volatile Map<ModelRoute, Integer> playersPerRoute = Map.of();

    public ModelSelections(Supplier<EffectiveConfig> config, EventBus bus, PluginLog log) {
        this.config = Objects.requireNonNull(config, "config");
        this.bus = Objects.requireNonNull(bus, "bus");
        this.log = Objects.requireNonNull(log, "log");
        this.availability = ModelAvailability.of(config.get().detection());
    }

    /**
     * Subscribes to configuration rebuilds and to players leaving, then resolves every choice against
     * the current configuration. Does nothing when already started.
     */
    public synchronized void start() {
        if (!subscriptions.isEmpty()) {
            return;
        }
        subscriptions.add(bus.subscribe(ConfigApplied.class,
                applied -> configurationRebuilt(applied.current())));
        subscriptions.add(bus.subscribe(PlayerLeft.class, left -> forget(left.player())));
        // Catch up with the configuration applied before the subscription existed.
        configurationRebuilt(config.get());
    }

    public synchronized void stop() {
        subscriptions.forEach(Subscription::cancel);
        subscriptions.clear();
        overrides.clear();
        recount();
    }

    /**
     * Records what a player asked for and reports what it resolved to. Requesting {@code DEFAULT} removes
     * the override; any other choice is checked against the availability and falls back when it cannot
     * be served. A change is published as a {@link ModelSelectionChanged}.
     */
    @Override
    public ModelSelection set(UUID player, ModelChoice choice) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(choice, "choice");
        ModelSelection previous;
        ModelSelection current;
        synchronized (this) {
            previous = get(player);
            current = resolve(player, choice, availability);
            store(current);
            recount();
        }
        announce(previous, current);
        return current;
    }

    /** The player's selection, the server default when there is no explicit one. */
    @Override
    public ModelSelection get(UUID player) {
        ModelSelection explicit = overrides.get(player);
        return explicit != null ? explicit : ModelSelection.serverDefault(player);
    }

    /** Removes the player's choice, so that the player plays the server default. */
    @Override
    public void clear(UUID player) {
        set(player, ModelChoice.DEFAULT);
    }

    @Override
    public Set<ModelChoice> available() {
        return availability.available();
    }

    @Override
    public Optional<FallbackReason> unavailableBecause(ModelChoice choice) {
        return availability.blocker(choice);
    }

    /**
     * {@inheritDoc} Lock-free; when nobody has an explicit choice this costs one {@code isEmpty}.
     */
    @Override
    public ModelRoute routeOf(UUID player) {
        if (overrides.isEmpty()) {
            return ModelRoute.SERVER_DEFAULT;
        }
        ModelSelection explicit = overrides.get(player);
        return explicit == null ? ModelRoute.SERVER_DEFAULT : ModelRoute.of(explicit.effective());
    }

    /** {@inheritDoc} A volatile map read and an {@code int} test. */
    @Override
    public boolean anyPlayerOn(ModelRoute route) {
        return playersPerRoute.getOrDefault(route, 0) > 0;
    }

    @Override
    public void refused(ModelChoice model, FallbackReason reason) {
        if (model == ModelChoice.DEFAULT) {
            // The server default is what everyone falls back to; it is never recorded as refused.
            return;
        }
        List<ModelSelectionChanged> changes;
        synchronized (this) {
            if (availability.refuses(model)) {
                // Already recorded; nothing new to report.
                return;
            }
            availability = availability.withRefusal(model, reason);
            changes = resolveEveryone();
        }
        log.info(LogTopic.DETECTION, "Model choice " + model.id()
                + " is not available any more (" + reason + ")"
                + "; players who chose it use the server default until the configuration is rebuilt");
        changes.forEach(bus::publish);
    }

    /**
     * Rebuilds the availability from the configuration, dropping recorded refusals, and re-resolves
     * everyone against it.
     */
    private void configurationRebuilt(EffectiveConfig current) {
        List<ModelSelectionChanged> changes;
        synchronized (this) {
            availability = ModelAvailability.of(current.detection());
            changes = resolveEveryone();
        }
        changes.forEach(bus::publish);
    }

    private void forget(UUID player) {
        synchronized (this) {
            overrides.remove(player);
            recount();
        }
    }

    /** Resolves every explicit choice again against the current availability, returning what changed. */
    private List<ModelSelectionChanged> resolveEveryone() {
        List<ModelSelectionChanged> changes = new ArrayList<>();
        for (ModelSelection previous : List.copyOf(overrides.values())) {
            ModelSelection current = resolve(previous.player(), previous.requested(), availability);
            if (!current.equals(previous)) {
                store(current);
                changes.add(new ModelSelectionChanged(previous, current));
            }
        }
        recount();
        return changes;
    }

    private static ModelSelection resolve(UUID player, ModelChoice requested, ModelAvailability availability) {
        if (requested == ModelChoice.DEFAULT) {
            return ModelSelection.serverDefault(player);
        }
        return availability.blocker(requested)
                .map(reason -> ModelSelection.fellBack(player, requested, reason))
                .orElseGet(() -> ModelSelection.granted(player, requested));
    }

    private void store(ModelSelection selection) {
        if (selection.requested() == ModelChoice.DEFAULT) {
            overrides.remove(selection.player());
        } else {
            overrides.put(selection.player(), selection);
        }
    }

    private void recount() {
        EnumMap<ModelRoute, Integer> counts = new EnumMap<>(ModelRoute.class);
        for (ModelSelection selection : overrides.values()) {
            counts.merge(ModelRoute.of(selection.effective()), 1, Integer::sum);
        }
        playersPerRoute = counts;
    }

    private void announce(ModelSelection previous, ModelSelection current) {
        if (!current.equals(previous)) {
            bus.publish(new ModelSelectionChanged(previous, current));
        }
    }
}
