package italy.mlsac.net.nametag;

import italy.mlsac.net.workload.WorkloadCounters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Drives the overhead suspect tags: tracks viewers and suspects, rebuilds tag text and
 * reconciles each viewer's tags on a periodic run.
 */
public final class NametagDirector {

    /** Staff status is re-checked every this many periodic runs. */
    static final int STAFF_CHECK_EVERY = 2;

    /** Every this many periodic runs, a full reconcile with passenger repair is done. */
    static final int FULL_PASS_EVERY = 20;

    private final Supplier<NametagSettings> settings;
    private final RendererChoice renderers;
    private final DestroyStyle destroyStyle;

    private final NametagText texts;
    private final SuspectTags tags;

    private final NametagPorts ports;
    private final WorkloadCounters counters;

    /** Each viewer's sight. */
    private final Map<UUID, ViewerSight> viewers = new ConcurrentHashMap<>();

    /** The client release each viewer runs, empty when unknown. */
    private final Map<UUID, Optional<GameRelease>> viewerClients = new ConcurrentHashMap<>();

    /** The settings last applied by the periodic run. */
    private NametagSettings applied;

    /** Bumped when the look changes in a way that needs the tags redrawn or re-placed. */
    private long appearanceRevision;

    /** Number of periodic runs so far. */
    private long runs;

    /**
     * Creates a director with its own workload counters.
     *
     * @param settings the live settings
     * @param server the server's release
     * @param texts builds tag text from results
     * @param tags who holds a tag
     * @param ports the adapter seam
     */
    public NametagDirector(Supplier<NametagSettings> settings, GameRelease server, NametagText texts,
                           SuspectTags tags, NametagPorts ports) {
        this(settings, server, texts, tags, ports, new WorkloadCounters());
    }

    /**
     * Creates a director that records its work in the given counters.
     *
     * @param counters the counters that record text builds
     */
    public NametagDirector(Supplier<NametagSettings> settings, GameRelease server, NametagText texts,
                           SuspectTags tags, NametagPorts ports, WorkloadCounters counters) {
        this.settings = settings;
        this.counters = counters;
        this.renderers = new RendererChoice(server);
        this.destroyStyle = DestroyStyle.forServer(server);
        this.texts = texts;
        this.tags = tags;
        this.ports = ports;
    }

    /**
     * A player joined: registers their tag, builds its text and creates their sight.
     *
     * @param player the new player
     * @param entityNumber the player's entity number
     * @param client the client release the viewer runs, {@code Optional.empty()} when unknown
     * @param mode how the player is shown at join
     */
    public void joined(UUID player, int entityNumber, Optional<GameRelease> client, SuspectMode mode) {
        tags.register(player, entityNumber, mode);
        rebuildText(player, liveTagConfig());
        viewerClients.put(player, client);
        viewers.put(player, new ViewerSight(renderers.forViewer(client), destroyStyle, tags,
                ports.staff(player), entityNumber));
    }

    /** The drawing used for {@code viewer} by default. */
    public TagDrawing drawingFor(UUID viewer) {
        return renderers.resolve(TagDrawing.AUTO, viewerClients.getOrDefault(viewer, Optional.empty()));
    }

    /**
     * Switches how {@code viewer} draws tags and replaces that viewer's sight; the old tags are
     * destroyed, and a staff viewer's tags are redrawn in the new drawing. The drawing actually
     * taken is returned, since the wanted one may not suit the viewer's client.
     */
    public TagDrawing drawWith(UUID viewer, TagDrawing wanted) {
        TagDrawing resolved = renderers.resolve(wanted, viewerClients.getOrDefault(viewer, Optional.empty()));
        ViewerSight previous = viewers.get(viewer);
        if (previous == null) {
            return resolved;
        }
        ViewerSight replacement = new ViewerSight(renderers.painter(resolved), destroyStyle, tags, false,
                previous.ownEntityNumber());
        viewers.put(viewer, replacement);
        ports.onViewerThread(viewer, () -> send(viewer, previous.destroyAll()));
        if (previous.staff()) {
            replacement.becomeStaff(ports.currentlyVisibleTo(viewer));
            NametagLook look = currentLook();
            ports.onViewerThread(viewer, () -> send(viewer, replacement.reconcile(look)));
        }
        return resolved;
    }

    /**
     * A player's entity number changed: their tag is registered under the new number, its text
     * rebuilt, and their own sight renumbered.
     */
    public void entityChanged(UUID player, int entityNumber) {
        Optional<SuspectTags.Tag> old = tags.bySuspect(player);
        if (old.isEmpty() || old.get().entityNumber() == entityNumber) {
            return;
        }
        SuspectMode mode = old.get().mode();
        tags.register(player, entityNumber, mode);
        rebuildText(player, liveTagConfig());
        ViewerSight sight = viewers.get(player);
        if (sight != null) {
            ports.onViewerThread(player, () -> send(player, sight.renumberOwn(entityNumber)));
        }
    }

    /** Changes how a suspect is shown; when the change is applied, every viewer is reconciled. */
    public void modeChanged(UUID player, SuspectMode mode) {
        if (tags.applyMode(player, mode)) {
            reconcileAll(new NametagLook(liveTagConfig(), appearanceRevision), ReconcileScope.CHANGES);
        }
    }

    /** A player left: their tag, sight and client release are dropped. */
    public void left(UUID player) {
        tags.remove(player);
        viewers.remove(player);
        viewerClients.remove(player);
    }

    /**
     * The live sight for one viewer.
     *
     * @param viewer the viewer
     * @return the sight, empty when there is none
     */
    public Optional<ViewerSight> sight(UUID viewer) {
        return Optional.ofNullable(viewers.get(viewer));
    }

    /**
     * The live sight for one viewer, or null.
     *
     * @param viewer the viewer
     * @return the sight, or {@code null} when there is none
     */
    public ViewerSight sightOrNull(UUID viewer) {
        return viewers.get(viewer);
    }

    /**
     * The appearance settings in force, stamped with the current appearance revision.
     *
     * @return the look
     */
    public NametagLook currentLook() {
        return new NametagLook(liveTagConfig(), appearanceRevision);
    }

    /** Whether any viewer is currently staff. */
    private boolean anyStaffViewer() {
        for (ViewerSight sight : viewers.values()) {
            if (sight.staff()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One periodic run: applies changed settings, re-checks staff, rebuilds changed texts and
     * reconciles viewers.
     */
    public synchronized void periodic() {
        runs++;
        NametagSettings current = settings.get();
        boolean changed = false;
        boolean rebuildAll = false;

        if (!current.equals(applied)) {
            // Only a change in display, view distance or extra height bumps the revision.
            if (applied != null && !current.sameLook(applied)) {
                appearanceRevision++;
            }
            applied = current;
            changed = true;
            rebuildAll = true;
        }
        if (runs % STAFF_CHECK_EVERY == 0) {
            changed |= recheckStaff();
        }

        // Texts are rebuilt for every suspect after a settings change, otherwise only while a
        // staff viewer exists and only for suspects whose history moved.
        boolean watched = rebuildAll || anyStaffViewer();
        for (SuspectTags.Tag tag : tags.all()) {
            if (watched && (rebuildAll || ports.historyRevision(tag.suspect()) != tag.historyRevision())) {
                Optional<NametagPorts.HistoryView> history = ports.history(tag.suspect());
                long version = history.map(NametagPorts.HistoryView::version).orElse(Long.MIN_VALUE);
                counters.hologramTextBuilt();
                changed |= tags.updateText(tag.suspect(), version,
                        texts.build(history.map(NametagPorts.HistoryView::results).orElse(List.of()), current));
            }
        }

        // Without changes, only own tags a client lost are restored; otherwise every viewer is
        // reconciled, with passenger repair on a full pass.
        NametagLook look = new NametagLook(current, appearanceRevision);
        placeOwnTags(look);
        boolean fullPass = runs % FULL_PASS_EVERY == 0;
        if (!changed && !fullPass) {
            reconcileMissingOwnTags(look);
        } else {
            reconcileAll(look, fullPass ? ReconcileScope.WITH_PASSENGER_REPAIR : ReconcileScope.CHANGES);
        }
    }

    /** Destroys every viewer's tags, each on that viewer's own task, and clears all state. */
    public void stop() {
        for (Map.Entry<UUID, ViewerSight> viewer : viewers.entrySet()) {
            ports.onViewerThread(viewer.getKey(), () -> send(viewer.getKey(), viewer.getValue().destroyAll()));
        }
        viewers.clear();
        viewerClients.clear();
        tags.clear();
    }

    /**
     * Follows staff status, which can change without a join or leave: a viewer who gains it
     * receives the currently visible tags, a viewer who loses it drops them.
     *
     * @return {@code true} if any viewer's staff status changed
     */
    private boolean recheckStaff() {
        boolean changed = false;
        for (Map.Entry<UUID, ViewerSight> viewer : viewers.entrySet()) {
            boolean staffNow = ports.staff(viewer.getKey());
            if (staffNow && !viewer.getValue().staff()) {
                viewer.getValue().becomeStaff(ports.currentlyVisibleTo(viewer.getKey()));
                changed = true;
            } else if (!staffNow && viewer.getValue().staff()) {
                viewer.getValue().loseStaff();
                changed = true;
            }
        }
        return changed;
    }

    /** Places each staff viewer's own tag above them. */
    private void placeOwnTags(NametagLook look) {
        if (!look.ownTagShown()) {
            return;
        }
        for (Map.Entry<UUID, ViewerSight> viewer : viewers.entrySet()) {
            if (viewer.getValue().staff()) {
                ports.ownPlace(viewer.getKey()).ifPresent(viewer.getValue()::ownPlaced);
            }
        }
    }

    /** Reconciles only viewers whose own tag is missing, without passenger repair. */
    private void reconcileMissingOwnTags(NametagLook look) {
        if (!look.ownTagShown()) {
            return;
        }
        for (Map.Entry<UUID, ViewerSight> viewer : viewers.entrySet()) {
            ViewerSight sight = viewer.getValue();
            if (sight.missingOwnTag(look)) {
                ports.onViewerThread(viewer.getKey(), () -> send(viewer.getKey(), sight.reconcile(look)));
            }
        }
    }

    /**
     * Pushes one reconcile to every viewer, each on its own task; viewers that are not staff and
     * track nothing are skipped.
     */
    private void reconcileAll(NametagLook look, ReconcileScope scope) {
        for (Map.Entry<UUID, ViewerSight> viewer : viewers.entrySet()) {
            ViewerSight sight = viewer.getValue();
            if (!sight.staff() && sight.trackedCount() == 0) {
                continue;
            }
            ports.onViewerThread(viewer.getKey(), () -> send(viewer.getKey(), scope.packets(sight, look)));
        }
    }

    /** Rebuilds a player's tag text from their current history. */
    private void rebuildText(UUID player, NametagSettings current) {
        Optional<NametagPorts.HistoryView> history = ports.history(player);
        counters.hologramTextBuilt();
        tags.updateText(player, history.map(NametagPorts.HistoryView::version).orElse(Long.MIN_VALUE),
                texts.build(history.map(NametagPorts.HistoryView::results).orElse(List.of()), current));
    }

    /**
     * The settings that texts are built from: the applied ones, or the live settings before the
     * first apply.
     *
     * @return the settings for text building
     */
    private NametagSettings liveTagConfig() {
        NametagSettings current = applied;
        return current == null ? settings.get() : current;
    }

    /** Sends packets to a viewer unless there are none. */
    private void send(UUID viewer, List<NametagPacket> packets) {
        if (!packets.isEmpty()) {
            ports.send(viewer, packets);
        }
    }

    /** What a pass reconciles. */
    private enum ReconcileScope {

        /** Only what changed. */
        CHANGES {
            @Override
            List<NametagPacket> packets(ViewerSight sight, NametagLook look) {
                return sight.reconcile(look);
            }
        },

        /** The reconcile followed by passenger repair. */
        WITH_PASSENGER_REPAIR {
            @Override
            List<NametagPacket> packets(ViewerSight sight, NametagLook look) {
                List<NametagPacket> packets = new ArrayList<>(sight.reconcile(look));
                packets.addAll(sight.repairPassengers());
                return packets;
            }
        };

        abstract List<NametagPacket> packets(ViewerSight sight, NametagLook look);
    }
}
