/*
 * Owns the lifecycle of the suspect nametag director. start builds a director and schedules a
 * repeating redraw on the main lane. rebuild swaps the director for a fresh one built from the
 * current settings. stop cancels the timer and drops the director. get returns whichever director
 * is current, or empty after stop or on Folia. start, rebuild and stop are synchronized with one
 * another, while the timer and get read the volatile director field without the lock.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.nametag.GameRelease;
import italy.mlsac.net.nametag.NametagDirector;
import italy.mlsac.net.nametag.NametagIdentities;
import italy.mlsac.net.nametag.NametagPorts;
import italy.mlsac.net.nametag.NametagSettings;
import italy.mlsac.net.nametag.NametagText;
import italy.mlsac.net.nametag.SuspectTags;
import italy.mlsac.net.platform.GameVersion;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.text.HexColorNormalizer;
import italy.mlsac.net.workload.WorkloadCounters;

import java.util.Optional;
import java.util.function.Supplier;

public final class NametagStage implements Supplier<Optional<NametagDirector>> {

    /**
     * Used both as the delay before the first redraw and as the gap between redraws, in scheduler
     * ticks.
     */
    private static final long REDRAW_PERIOD_TICKS = 10L;

    private final Supplier<NametagSettings> settings;
    private final GameRelease server;
    private final NametagPorts ports;
    private final TaskScheduler scheduler;
    private final PluginLog log;
    private final boolean folia;
    private final WorkloadCounters counters;

    /**
     * Volatile because redraw and get read it outside the lock while rebuild and stop replace it;
     * refresh, by contrast, is only touched inside synchronized methods.
     */
    private volatile Optional<NametagDirector> director = Optional.empty();
    private Optional<TaskTicket> refresh = Optional.empty();

    public NametagStage(
            Supplier<NametagSettings> settings,
            GameVersion serverVersion,
            NametagPorts ports,
            TaskScheduler scheduler,
            PluginLog log,
            boolean folia,
            WorkloadCounters counters) {
        this.settings = settings;
        // Copies the platform version's major, minor and patch numbers into the nametag module's
        // own release type.
        this.server = new GameRelease(serverVersion.major(), serverVersion.minor(), serverVersion.patch());
        this.ports = ports;
        this.scheduler = scheduler;
        this.log = log;
        this.folia = folia;
        this.counters = counters;
    }

    /** Builds the director and starts its redraw timer; does nothing but warn on Folia. */
    public synchronized void start() {
        if (folia) {
            log.warn(LogTopic.GENERAL,
                    "Suspect nametags stay off: this server runs Folia, where they are not supported.");
            return;
        }
        rebuild();
        refresh = Optional.of(scheduler.submit(
                TaskLane.MAIN, TaskTiming.repeating(REDRAW_PERIOD_TICKS, REDRAW_PERIOD_TICKS), this::redraw));
    }

    /** Stops the current director and replaces it with a new one built from the settings. */
    public synchronized void rebuild() {
        if (folia) {
            return;
        }
        // The old director is stopped before the new one is stored, so this class never leaves two
        // directors running side by side.
        director.ifPresent(NametagDirector::stop);
        director = Optional.of(new NametagDirector(
                settings,
                server,
                new NametagText(new HexColorNormalizer()),
                new SuspectTags(new NametagIdentities()),
                ports,
                counters));
    }

    public synchronized void stop() {
        refresh.ifPresent(TaskTicket::cancel);
        refresh = Optional.empty();
        director.ifPresent(NametagDirector::stop);
        director = Optional.empty();
    }

    private void redraw() {
        // Reads the volatile field once, so a concurrent stop can't empty it between the isEmpty
        // check and the call to periodic.
        Optional<NametagDirector> running = director;
        if (running.isEmpty()) {
            return;
        }
        // Time spent in periodic is measured in nanoseconds and added to the hologram workload
        // counter.
        long startedAt = System.nanoTime();
        running.get().periodic();
        counters.hologramWork(System.nanoTime() - startedAt);
    }

    @Override
    public Optional<NametagDirector> get() {
        return director;
    }
}
