package italy.mlsac.net.preset;

import italy.mlsac.net.clock.Clock;
import italy.mlsac.net.config.ConfigAssembler;
import italy.mlsac.net.config.ConfigTree;
import italy.mlsac.net.config.PresetLayout;
import italy.mlsac.net.config.PresetSink;
import italy.mlsac.net.config.PresetSnapshot;
import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.config.core.PresetMode;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTicket;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the preset once a minute and steers the answer like this:
 *
 * <ul>
 *   <li>reached the backend without a preset (the reason says so) → fall back
 *       to the local configuration and signal the fact;</li>
 *   <li>any other failure → keep what is active and only log it at debug
 *       level;</li>
 *   <li>a download rejected by the site → one warning per half hour.</li>
 * </ul>
 *
 * <p>A delivered preset is applied only when its digest differs from the
 * active one and it holds usable values.
 */
public final class PresetPoller {

    /** Ticks before the first download. */
    public static final long FIRST_FETCH_TICKS = 40L;

    /**
     * 1200 ticks is the once-a-minute cadence of the class description. The first download waits
     * FIRST_FETCH_TICKS, 40 ticks.
     */
    public static final long CADENCE_TICKS = 60 * 20L;

    private static final long AUTH_WARNING_GAP_MILLIS = 30 * 60 * 1000L;

    private final TaskScheduler scheduler;
    private final PresetFetcher fetcher;
    private final PresetLayout layout;
    private final ConfigAssembler assembler;
    private final PresetSink sink;
    private final MissingPresetNotices notices;
    private final PluginLog log;
    private final Clock clock;

    private final AtomicBoolean unanswered = new AtomicBoolean();
    private volatile boolean stopped;
    private volatile String activeDigest = "";
    /**
     * Half of Long.MIN_VALUE lets the first refusal always warn without overflow. now -
     * (Long.MIN_VALUE / 2) stays positive for current wall-clock millis, while now -
     * Long.MIN_VALUE would wrap negative.
     */
    private volatile long lastAuthWarning = Long.MIN_VALUE / 2;
    private volatile CoreSettings core;
    private TaskTicket timer;

    public PresetPoller(TaskScheduler scheduler, PresetFetcher fetcher, PresetLayout layout,
                        ConfigAssembler assembler, PresetSink sink, MissingPresetNotices notices,
                        PluginLog log, Clock clock) {
        this.scheduler = scheduler;
        this.fetcher = fetcher;
        this.layout = layout;
        this.assembler = assembler;
        this.sink = sink;
        this.notices = notices;
        this.log = log;
        this.clock = clock;
    }

    /**
     * Registers the cadence for the given settings. When remote config is
     * disabled no download is scheduled; with detection on, the admins are
     * told once instead.
     */
    public synchronized void start(CoreSettings settings, boolean detection) {
        core = settings;
        stopped = false;
        // Clearing the digest makes the first delivery after a restart apply even if the preset is
        // unchanged.
        activeDigest = "";
        notices.forget();

        String name = settings.preset().configuredName();
        if (settings.preset().mode() == PresetMode.DISABLED) {
            log.info(LogTopic.PRESET, "Remote config disabled (remote-config.preset: " + name + ") - using local configuration");
            if (detection) {
                // Kept in timer so that stop() also cancels the pending notice.
                timer = scheduler.submit(TaskLane.MAIN, TaskTiming.after(FIRST_FETCH_TICKS),
                        () -> notices.report(MissingReason.DISABLED, name));
            }
            return;
        }

        log.debug(LogTopic.PRESET,
                () -> "polling " + (name.isEmpty() ? "the only preset of the account" : "preset '" + name + "'") + " once a minute");
        timer = scheduler.submit(TaskLane.BACKGROUND, TaskTiming.repeating(FIRST_FETCH_TICKS, CADENCE_TICKS), this::fetchNow);
    }

    public synchronized void stop() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * One download. Skipped while a previous download is still unanswered.
     */
    public void fetchNow() {
        CoreSettings settings = core;
        if (stopped || settings == null || !settings.accessKey().configured()
                || settings.preset().mode() == PresetMode.DISABLED) {
            return;
        }
        // Only one download is in flight at a time. A tick that lands while the previous call is
        // unanswered is dropped, not queued.
        if (!unanswered.compareAndSet(false, true)) {
            return;
        }
        // The answer is handled with the settings captured here, even if start() swaps them in the
        // meantime.
        fetcher.fetch(settings.preset(), settings.accessKey().value()).whenComplete((answer, error) -> {
            try {
                // A stop() during the download discards its answer. An exceptional completion
                // leaves answer null and is ignored.
                if (!stopped && answer != null) {
                    handle(answer, settings);
                }
            } finally {
                // Reset in finally so that an exception from handle cannot block all later
                // downloads.
                unanswered.set(false);
            }
        });
    }

    private void handle(PresetAnswer answer, CoreSettings settings) {
        if (answer instanceof PresetAnswer.Delivered delivered) {
            delivered(delivered, settings);
        } else if (answer instanceof PresetAnswer.Unavailable unavailable) {
            unavailable(unavailable.reason(), settings);
        } else if (answer instanceof PresetAnswer.Failed failed) {
            failed(failed);
        }
    }

    private void delivered(PresetAnswer.Delivered delivered, CoreSettings settings) {
        ConfigTree effective = layout.toEffective(delivered.config());
        // Treated like a backend reason, so an active preset is cleared and the admins are told.
        if (assembler.countUsableValues(effective) == 0) {
            // Delivered, but nothing in it is usable.
            unavailable(MissingReason.NOTHING_USABLE, settings);
            return;
        }
        // Forgotten before the digest check, so even an unchanged preset ends a remembered
        // failure, and a later failure is announced again.
        notices.forget();
        if (delivered.hash().equals(activeDigest)) {
            return; // the sink already has this preset
        }
        // Set here on the background lane, before the sink applies the snapshot on the main lane.
        activeDigest = delivered.hash();
        Optional<String> name = delivered.name().filter(n -> !n.isEmpty())
                .or(() -> settings.preset().bodyValue());
        log.info(LogTopic.PRESET, "Applying preset '" + name.orElse("auto") + "' (" + delivered.hash() + ")");
        PresetSnapshot snapshot = new PresetSnapshot(name, delivered.hash(), effective);
        // The poller runs on the background lane, but sink.apply is handed to the main lane.
        scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), () -> sink.apply(Optional.of(snapshot)));
    }

    private void unavailable(MissingReason reason, CoreSettings settings) {
        String name = settings.preset().configuredName();
        // Only a preset that was active is cleared; an empty digest means the sink has nothing to
        // drop. Clearing the digest also makes the next delivery apply even if it has the same
        // hash.
        if (!activeDigest.isEmpty()) {
            activeDigest = "";
            if (settings.preset().mode() == PresetMode.NAMED) {
                log.info(LogTopic.PRESET, "Preset '" + name + "' is unavailable - falling back to local configuration");
            }
            // The active preset is cleared in every mode; only a named one is announced.
            scheduler.submit(TaskLane.MAIN, TaskTiming.immediately(), () -> sink.apply(Optional.empty()));
        }
        // NO_ENDPOINT clears an active preset like any other reason, but it is only logged at
        // debug level.
        if (reason.notifies()) {
            notices.report(reason, name);
        } else {
            log.debug(LogTopic.PRESET, () -> "config endpoint not available on this backend");
        }
    }

    private void failed(PresetAnswer.Failed failed) {
        if (!failed.authRejected()) {
            log.debug(LogTopic.PRESET, () -> "preset fetch failed: " + failed.cause());
            return;
        }
        // Warn about a refused download at most once per half hour.
        long now = clock.wallMillis("preset.auth_warning");
        if (now - lastAuthWarning >= AUTH_WARNING_GAP_MILLIS) {
            lastAuthWarning = now;
            log.warn(LogTopic.PRESET, "The site refused the preset download (" + failed.cause()
                    + "); is detection.api-key right?");
        }
    }
}
