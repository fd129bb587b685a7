/*
 * Sends windows of both kinds to the backend gateway. The class itself is the ultra sink, and
 * legacy() exposes an inner sink for legacy windows. Both sinks either clone a raw array or encode
 * while timing the cost, then converge in submit. submit numbers the window, publishes a
 * submission event, opens a ServedModelWatch and starts the prediction. Each verdict goes to the
 * watch and is published as a ModelVerdict; once the prediction finishes, its outcome is tallied,
 * logged and, on success, handed to the watch.
 */
package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.backend.BackendGateway;
import italy.mlsac.net.backend.BackendVerdict;
import italy.mlsac.net.backend.PredictOutcome;
import italy.mlsac.net.backend.request.WindowSubmission;
import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.detection.ModelVerdict;
import italy.mlsac.net.detection.WindowKind;
import italy.mlsac.net.detection.WindowSubmitted;
import italy.mlsac.net.pipeline.environment.LegacyWindowSink;
import italy.mlsac.net.pipeline.environment.UltraWindowSink;
import italy.mlsac.net.pipeline.environment.WindowEncoding;
import italy.mlsac.net.workload.WorkloadCounters;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.LongSupplier;

/**
 * The one dispatch both windows leave through.
 */
public final class WindowDispatch implements UltraWindowSink {

    /**
     * The model name reported for ultra verdicts.
     */
    private static final String ULTRA_MODEL = "ultra";

    private final BackendGateway backend;
    private final EventBus bus;
    private final Function<UUID, String> names;
    private final PluginLog log;
    private final WorkloadCounters counters;
    private final LongSupplier nanos;
    private final ServedModelWatch served;
    /**
     * Starts at zero and is incremented before use, so the first window gets ticket 1. The counter
     * is shared by both kinds, so ultra and legacy windows never receive the same ticket from one
     * dispatch.
     */
    private final AtomicLong tickets = new AtomicLong();

    /**
     * The legacy window's lane into the same dispatch.
     */
    private final LegacyWindowSink legacy = new LegacyWindowSink() {

        @Override
        public void accept(UUID player, byte[] window) {
            // The clone keeps later changes the caller makes to its array out of the submission.
            submit(player, window.clone(), WindowKind.LEGACY);
        }

        @Override
        public void encodeAndAccept(UUID player, WindowEncoding encoding) {
            submit(player, encodeMetered(encoding), WindowKind.LEGACY);
        }
    };

    public WindowDispatch(BackendGateway backend, EventBus bus, Function<UUID, String> names,
            PluginLog log, WorkloadCounters counters, LongSupplier nanos, ServedModelWatch served) {
        this.backend = backend;
        this.bus = bus;
        this.names = names;
        this.log = log;
        this.counters = counters;
        this.nanos = nanos;
        this.served = served;
    }

    @Override
    public void accept(UUID player, byte[] window) {
        submit(player, window.clone(), WindowKind.ULTRA);
    }

    @Override
    public void encodeAndAccept(UUID player, WindowEncoding encoding) {
        submit(player, encodeMetered(encoding), WindowKind.ULTRA);
    }

    public LegacyWindowSink legacy() {
        return legacy;
    }

    /**
     * Encodes one window, paying the cost into the payload-build meter.
     */
    private byte[] encodeMetered(WindowEncoding encoding) {
        long began = this.nanos.getAsLong();
        byte[] window = encoding.encode();
        // Both readings come from the same supplier. For example, a start of 1000 and an end of
        // 1500 report 500 alongside the encoded length.
        this.counters.payloadBuilt(this.nanos.getAsLong() - began, window.length);
        return window;
    }

    /**
     * Sends one window to the backend and watches its answer.
     */
    private void submit(UUID player, byte[] window, WindowKind kind) {
        // The ticket is drawn before publishing, so the WindowSubmitted event and every
        // ModelVerdict for this window carry the same number.
        long ticket = this.tickets.incrementAndGet();
        String nick = this.names.apply(player);
        this.bus.publish(new WindowSubmitted(player, nick, kind, ticket));
        DebugTally.count("backend.sent." + kind.name().toLowerCase(Locale.ROOT));
        DebugTally.trace(player, () -> kind + " window sent (" + window.length + " bytes)");
        // The watch is opened before the prediction starts, so both callbacks can use it. It is
        // AnswerWatch.IGNORED when the player's route needs no watching.
        AnswerWatch watch = this.served.open(player, kind);
        this.backend.predict(WindowSubmission.handedOver(player, nick, window),
                        verdict -> {
                            // The watch sees the backend's model name before answered runs, even
                            // if answered then drops a non-finite ultra verdict.
                            watch.verdict(verdict.model());
                            answered(player, nick, kind, ticket, verdict);
                        })
                .whenComplete((outcome, error) -> {
                    settled(player, nick, kind, outcome, error);
                    // Settlement reaches the watch only without an error. A failed future is still
                    // tallied and logged, but it leaves the miss counts and refusals untouched.
                    if (error == null) watch.settled(outcome);
                });
    }

    /**
     * Publishes a verdict, or drops a non-finite ultra one.
     */
    private void answered(UUID player, String nick, WindowKind kind, long ticket, BackendVerdict verdict) {
        // A NaN or infinite ultra probability yields no tally, no event and no timing. Legacy
        // verdicts are published whatever their probability.
        if (kind == WindowKind.ULTRA && !Double.isFinite(verdict.probability())) return;
        // Ultra verdicts are always reported as "ultra", whatever model name the backend returned.
        String model = kind == WindowKind.ULTRA ? ULTRA_MODEL : verdict.model();
        DebugTally.count("backend.answer." + model);
        DebugTally.trace(player, () -> "answer " + model + " "
                + String.format(Locale.ROOT, "%.3f", verdict.probability()));
        long answeredAt = this.nanos.getAsLong();
        try {
            this.bus.publish(new ModelVerdict(
                    player, nick, model, verdict.probability(), kind, ticket));
        } finally {
            // Times only the publishing of the event, and runs in finally so the time is recorded
            // even when a subscriber throws.
            this.counters.responseHandled(this.nanos.getAsLong() - answeredAt);
        }
    }

    /**
     * Logs how a window ended.
     */
    private void settled(UUID player, String nick, WindowKind kind, PredictOutcome outcome, Throwable error) {
        if (error != null) {
            DebugTally.count("backend.result.failed");
            DebugTally.trace(player, () -> kind + " window failed: " + error);
        } else if (outcome instanceof PredictOutcome.Completed) {
            DebugTally.count("backend.result.completed");
        } else {
            // The tally key is built from the outcome's string form with spaces turned into
            // underscores, so an outcome shown as "a b" counts under backend.result.a_b.
            DebugTally.count("backend.result." + String.valueOf(outcome).replace(' ', '_'));
            DebugTally.trace(player, () -> kind + " window ended as " + outcome);
        }
        // Completed outcomes are not logged; only errors and other endings reach the debug log.
        if (error != null) {
            this.log.debug(LogTopic.DETECTION,
                    () -> "Prediction for " + nick + " (" + kind + ") failed: " + error);
        } else if (!(outcome instanceof PredictOutcome.Completed)) {
            this.log.debug(LogTopic.DETECTION,
                    () -> "Prediction for " + nick + " (" + kind + ") ended as " + outcome);
        }
    }
}
