package italy.mlsac.net.alerting;

import italy.mlsac.net.commands.Target;
import italy.mlsac.net.scoring.SuspectSnapshot;
import italy.mlsac.net.text.MessageBook;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * The {@code /monitor player <target>} tracking loop: a hotbar refresh every
 * {@code CADENCE_TICKS}, ended by stopping the watch or by either player
 * going offline. Each viewer has at most one active watch.
 */
public final class ProbTracking {

    private final ActionBarPorts ports;
    private final ActionBarText texts;
    private final MessageBook messages;
    /**
     * At most one watch per viewer. The stored instance marks which repeating timer is live.
     */
    private final Map<UUID, Watch> watches = new ConcurrentHashMap<>();
    // When it yields a frame, that frame replaces the regular actionbar line.
    private final Function<UUID, Optional<String>> crystalFrame;

    public ProbTracking(ActionBarPorts ports, ActionBarText texts, MessageBook messages) {
        this(ports, texts, messages, target -> Optional.empty());
    }

    public ProbTracking(
            ActionBarPorts ports,
            ActionBarText texts,
            MessageBook messages,
            Function<UUID, Optional<String>> crystalFrame) {
        this.ports = ports;
        this.texts = texts;
        this.messages = messages;
        this.crystalFrame = crystalFrame;
    }

    /** Stops the viewer's watch; false when no watch was running. */
    public boolean stop(UUID viewer) {
        // Removing the entry does not cancel the timer. It ends at its next pulse when the
        // identity check fails.
        return watches.remove(viewer) != null;
    }

    /** Starts (or replaces) the viewer's single watch of {@code target}. */
    public void start(UUID viewer, Target target) {
        Watch watch = new Watch(viewer, target);
        // A replaced watch keeps its timer until the next pulse, where it finds itself no longer
        // current and stops without touching the new entry.
        watches.put(viewer, watch);
        ports.repeatOnViewerThread(viewer, ActionBarPorts.CADENCE_TICKS, watch::pulse);
    }

    /** Shutdown: every watch's timer ends at its next pulse. */
    public void haltEvery() {
        watches.clear();
    }

    private final class Watch {

        private final UUID viewer;
        private final Target target;

        private Watch(UUID viewer, Target target) {
            this.viewer = viewer;
            this.target = target;
        }

        /** One refresh: false to end the repeating task. */
        private boolean pulse() {
            // A watch is live only while the viewer still maps to this instance.
            boolean current = watches.get(viewer) == this;
            boolean viewerHere = current && ports.online(viewer);
            // Checked only when the viewer passed, so a superseded or viewer-offline watch never
            // queries the target.
            boolean targetHere = viewerHere && ports.online(target.id());
            if (targetHere) {
                ports.showHotbarText(viewer, frame());
                return true;
            }
            // A superseded watch or an offline viewer gets no message.
            if (viewerHere) {
                // Tell the viewer why the loop stopped.
                ports.showHotbarText(viewer, messages.text("player-offline"));
            }
            if (current) {
                // The two-argument remove drops only this instance, so a newer watch that replaced
                // it survives.
                watches.remove(viewer, this);
            }
            return false;
        }

        /**
         * The crystal frame when one is present, otherwise the regular
         * actionbar line or the idle line.
         */
        private String frame() {
            // A present crystal frame wins even over a scored snapshot.
            Optional<String> crystal = crystalFrame.apply(target.id());
            if (crystal.isPresent()) {
                return crystal.get();
            }
            return ports.snapshot(target.id())
                    .map(suspect -> texts.build(suspect, ports.offenceLevel(target.id())))
                    .orElseGet(() -> texts.unscored(target.name()));
        }
    }
}
