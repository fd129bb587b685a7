/*
 * Builds and sends the status report to a command actor in two phases. A single BackendStatus
 * snapshot feeds the state, address and probe decision, and the config supplier is read once per
 * run for the preset line; these first lines go out synchronously. The day's counters and the
 * latency line come from two futures joined by thenCombine, so the final three lines are sent
 * together only after both settle. They are then handed to the scheduler rather than sent from
 * whichever thread completed the futures.
 */
package italy.mlsac.net.backend.status;

import italy.mlsac.net.backend.BackendGateway;
import italy.mlsac.net.backend.LatencyResult;
import italy.mlsac.net.backend.TodayStats;
import italy.mlsac.net.backend.session.ApiState;
import italy.mlsac.net.backend.session.BackendStatus;
import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskScheduler;
import italy.mlsac.net.schedule.TaskTiming;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * {@code status} — the session report: the backend state, the API base behind
 * it, the detection preset, today's counters, and the round-trip time.
 *
 * <p>The first lines are sent at once; the counters and the latency line are
 * fetched asynchronously and sent together once both are known. A failed
 * counter fetch shows {@code -}, a failed latency probe its own error line.
 * Arguments do not change the report.
 */
public final class StatusSubcommand implements Subcommand {

    /**
     * Replaces a count whenever the counters are missing, including after a failed fetch.
     */
    private static final String UNKNOWN_COUNT = "-";

    private final BackendGateway backend;
    private final Supplier<EffectiveConfig> config;
    private final MessageBook messages;
    private final TaskScheduler scheduler;

    public StatusSubcommand(
            final BackendGateway backend,
            final Supplier<EffectiveConfig> config,
            final MessageBook messages,
            final TaskScheduler scheduler) {
        this.backend = backend;
        this.config = config;
        this.messages = messages;
        this.scheduler = scheduler;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.STATUS;
    }

    @Override
    public void execute(final CommandActor actor, final List<String> args) {
        // Read once, so the state, address and probe decision all come from the same snapshot.
        final BackendStatus status = this.backend.status();
        actor.send(this.line("status-title", TemplateValues.none()));
        actor.send(this.line("status-link", TemplateValues.of(
                "{STATE}", this.messages.rawText(stateKey(status.state())))));
        // A status with no current base shows the literal N/A.
        actor.send(this.line("status-address", TemplateValues.of(
                "{ADDRESS}", status.currentBase().orElse("N/A"))));
        actor.send(this.presetLine(this.config.get()));

        final boolean probing = status.latencyProbeAllowed();
        // Turning a failure into an empty Optional keeps thenCombine alive. Without it, a failed
        // fetch would fail the combined future, thenAccept would be skipped, and none of the last
        // three lines would be sent.
        final CompletableFuture<Optional<TodayStats>> counters =
                this.backend.todayStats().exceptionally(error -> Optional.empty());
        // handle maps a failed probe to the error line, so this future settles normally on success
        // and on failure. When probing is not allowed, it is already complete with the unavailable
        // line.
        final CompletableFuture<String> latency = probing
                ? this.backend.probeLatency().handle((result, error) -> error == null
                ? this.latencyLine(result)
                : this.line("status-latency-error", TemplateValues.none()))
                : CompletableFuture.completedFuture(
                this.line("status-latency-unavailable", TemplateValues.none()));
        // The list order fixes the send order: detections, then requests used, then the latency
        // line.
        counters.thenCombine(latency, (today, ping) -> List.of(
                        this.countLine("status-today-detections", today, TodayStats::detections),
                        this.countLine("status-today-requests", today, TodayStats::requestsUsed),
                        ping))
                .thenAccept(lines -> this.deliver(actor, lines));
    }

    private String countLine(
            final String key,
            final Optional<TodayStats> today,
            final Function<TodayStats, Long> counter) {
        // Today's detections of 12 give "12". An empty Optional, or a counter returning null
        // (Optional.map then yields empty), gives "-".
        final String shown = today.map(counter).map(String::valueOf).orElse(UNKNOWN_COUNT);
        return this.line(key, TemplateValues.of("{COUNT}", shown));
    }

    private String latencyLine(final LatencyResult result) {
        // An empty average means the result has no average to colour and shows a separate line.
        if (result.averageMillis().isEmpty()) {
            return this.line("status-latency-none", TemplateValues.none());
        }
        // Boundary values: 150 ms is red, 149 and 50 are yellow, and 49 is green.
        final long millis = result.averageMillis().getAsLong();
        // Colour code by speed: red from 150 ms, yellow from 50 ms, green below.
        final String speed = millis >= 150 ? "&c" : millis >= 50 ? "&e" : "&a";
        return this.line("status-latency", TemplateValues.of("{SPEED}", speed)
                .and("{MS}", millis)
                .and("{OK}", result.successes())
                .and("{TOTAL}", result.attempts()));
    }

    /** The preset line: the applied preset, automatic selection, or a pending one. */
    private String presetLine(final EffectiveConfig current) {
        final String configured = current.core().preset().configuredName();
        // Once the preset is applied, its resolved name is shown, falling back to the configured
        // name when none was resolved.
        if (current.preset().applied()) {
            final String active = current.preset().resolvedName().orElse(configured);
            return this.line("status-preset-applied", TemplateValues.of(
                    "{PRESET}", active));
        }
        // For an unapplied preset, an empty configured name means automatic selection; any other
        // name is shown as pending.
        return configured.isEmpty()
                ? this.line("status-preset-auto", TemplateValues.none())
                : this.line("status-preset-pending", TemplateValues.of(
                        "{PRESET}", configured));
    }

    private static String stateKey(final ApiState state) {
        // The switch expression has no default, so it must name every ApiState constant or it
        // fails to compile.
        return switch (state) {
            case NOT_INITIALIZED -> "status-state-none";
            case CONNECTED -> "status-state-online";
            case DISCONNECTED -> "status-state-offline";
            case BACKEND_FAULT -> "status-state-fault";
            case RATE_LIMITED -> "status-state-limited";
            case STASIS -> "status-state-stasis";
        };
    }

    private String line(final String key, final TemplateValues values) {
        return this.messages.text(key, values);
    }

    /** Completions arrive off-thread; the lines are sent on the actor's lane, or the main lane. */
    private void deliver(final CommandActor actor, final List<String> lines) {
        final Runnable send = () -> lines.forEach(actor::send);
        // An actor with a UUID gets a lane tied to it through TaskLane.following; an actor without
        // one falls back to the main lane.
        final TaskLane lane = actor.actorUuid().map(TaskLane::following).orElse(TaskLane.MAIN);
        this.scheduler.submit(lane, TaskTiming.immediately(), send);
    }
}
