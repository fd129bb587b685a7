package italy.mlsac.net.backend.session;

import italy.mlsac.net.backend.Endpoint;
import italy.mlsac.net.backend.FlareReply;
import italy.mlsac.net.backend.LatencyResult;
import italy.mlsac.net.backend.PredictOutcome;
import italy.mlsac.net.backend.TodayStats;
import italy.mlsac.net.backend.VerdictListener;
import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;
import italy.mlsac.net.backend.http.HttpReply;
import italy.mlsac.net.backend.request.AlertReport;
import italy.mlsac.net.backend.request.PunishReport;
import italy.mlsac.net.backend.request.SuppressionReport;
import italy.mlsac.net.backend.request.WindowSubmission;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Connects, stays connected, and chooses a reserve address during a primary address outage. */
public final class BackendSession {

    /** The 3 startup tries wait 1, 2 and 4 seconds after each failure. */
    private static final long[] STARTUP_WAIT_TICKS = {20L, 40L, 80L};

    /**
     * One try per wait entry, so lengthening the array adds tries.
     */
    private static final int STARTUP_ATTEMPTS = STARTUP_WAIT_TICKS.length;

    private final BackendContext context;

    /**
     * The single shared state; every part built below receives this same instance.
     */
    private final ConnectionState state = new ConnectionState();

    private final KeepAliveJobs jobs;

    private final ReconnectPlanner planner;

    private final SessionOpener opener;

    private final DegradedModes degraded;

    private final PredictChannel predicts;

    private final EventChannel events;

    private final OperatorQueries queries;

    private final DossierQueries dossiers;

    private final FlareChannel flare;

    public BackendSession(BackendContext context) {
        this.context = context;
        this.jobs = new KeepAliveJobs(context.scheduler());
        this.planner = new ReconnectPlanner(context, state);
        this.opener = new SessionOpener(context);
        // Construction follows the dependencies. jobs, planner and opener come first, because the
        // failover, DegradedModes and the exchanges all take them.
        EndpointFailover failover = new EndpointFailover(context, state, opener);
        this.degraded = new DegradedModes(context, state, jobs, planner, failover);
        this.predicts = new PredictChannel(context, state, degraded);
        this.events = new EventChannel(context, state, degraded);
        this.queries = new OperatorQueries(context, state);
        this.dossiers = new DossierQueries(context, state);
        this.flare = new FlareChannel(context, state);
        HeartbeatExchange heartbeat = new HeartbeatExchange(context, state, degraded, failover);
        OnlineExchange online = new OnlineExchange(context, state, degraded);
        PollExchange poll = new PollExchange(context, state, degraded);
        jobs.bind(KeepAliveJobs.Job.HEARTBEAT, heartbeat::run);
        jobs.bind(KeepAliveJobs.Job.ONLINE, online::run);
        jobs.bind(KeepAliveJobs.Job.POLL, poll::run);
        jobs.bind(KeepAliveJobs.Job.CHECK, this::healthProbe);
        jobs.bind(KeepAliveJobs.Job.STASIS_PROBE, this::stasisProbe);
        // The planner calls back into reconnectNow when a re-dial is due. It is bound last, once
        // everything that method touches exists.
        planner.bind(this::reconnectNow);
    }

    /** Tries to open the session a few times, then leaves the periodic health check running. */
    public void start() {
        context.console().connecting(context.address().primary());
        // Only a warning; the plain http address is still used.
        if (context.address().plaintextRemote()) {
            context.console().plaintextEndpoint(context.address().primary());
        }
        // Tries are numbered from 1, because startupAttempt indexes STARTUP_WAIT_TICKS with
        // attempt - 1.
        startupAttempt(1);
    }

    public BackendStatus status() {
        return state.snapshot(context.address());
    }

    public boolean usable() {
        // serverErrorActive() may also expire the window, so this read can log the expiry line.
        return state.connected() && !state.stasis() && !degraded.serverErrorActive();
    }

    /** One round trip for a submitted window; the future completes with the outcome. */
    public CompletableFuture<PredictOutcome> predict(WindowSubmission request, VerdictListener listener) {
        return predicts.predict(request, listener);
    }

    /** Tells the backend an alert fired. */
    public void sendAlertNotice(AlertReport report) {
        events.alert(report);
    }

    /** Tells the backend a punishment fired. */
    public void sendPunishNotice(PunishReport report) {
        events.punish(report);
    }

    /** Tells the backend an alert was suppressed. */
    public void sendSuppressionNotice(SuppressionReport report) {
        events.suppression(report);
    }

    /** One latency probe; the future completes with the result. */
    public CompletableFuture<LatencyResult> probeLatency() {
        return queries.probeLatency();
    }

    /** Asks for today's aggregate counters. */
    public CompletableFuture<Optional<TodayStats>> todayStats() {
        return queries.todayStats();
    }

    /** Asks for one player's dossier. */
    public CompletableFuture<DossierReply> dossier(DossierQuery query) {
        return dossiers.ask(query);
    }

    /** Asks for a flare decision. */
    public CompletableFuture<FlareReply> scoreFlare(byte[] body) {
        return flare.score(body);
    }

    /** Stops every job at once; the returned future completes once in-flight calls are cancelled. */
    public CompletableFuture<Void> disconnect() {
        // Order matters. stopping is set first, so every pending completion that checks it drops
        // its result. Then the planner stops scheduling re-dials, then the jobs stop.
        state.shutdown();
        planner.disable();
        jobs.close();
        // runAsync with no executor runs on the common pool, so disconnect returns without waiting
        // for the transport.
        return CompletableFuture.runAsync(() -> {
            context.console().debug("disconnected");
            context.transport().cancelInFlight();
        });
    }

    /** Tries to open the session, waiting between the tries, then leaves the rest to the health check. */
    private void startupAttempt(int attempt) {
        opener.attempt().whenComplete((outcome, error) -> {
            // A stop during the try wins over its result: no session is recorded and no further
            // try is scheduled.
            if (state.stopping()) {
                return;
            }
            if (outcome instanceof OpenOutcome.Opened opened) {
                onOpened(opened, false);
                return;
            }
            // A rejection supplies its own reason. Otherwise the error's text is used, which is
            // "null" when there is no error.
            String reason = outcome instanceof OpenOutcome.Rejected rejected
                    ? rejected.reason()
                    : String.valueOf(error);
            // Example: attempt 2 waits 40 ticks, logged as 2000 ms at 50 ms per tick.
            long wait = STARTUP_WAIT_TICKS[attempt - 1];
            if (attempt < STARTUP_ATTEMPTS) {
                context.console().debug("startup try " + attempt + " of " + STARTUP_ATTEMPTS
                        + " failed, next one after " + wait * 50L + " ms");
                context.scheduler().submit(TaskLane.BACKGROUND, TaskTiming.after(wait),
                        () -> startupAttempt(attempt + 1));
            } else {
                // The last wait also passes before giving up; a stop meanwhile is checked there.
                context.scheduler().submit(TaskLane.BACKGROUND, TaskTiming.after(wait),
                        () -> giveUpForeground(reason));
            }
        });
    }

    private void giveUpForeground(String reason) {
        if (state.stopping()) {
            return;
        }
        // After giving up, the CHECK job keeps requesting reconnects, and one is requested right
        // away.
        context.console().startFailed(context.address().primary(), reason);
        jobs.start(KeepAliveJobs.Job.CHECK);
        planner.request();
    }

    private void onOpened(OpenOutcome.Opened opened, boolean reconnect) {
        // The state is updated before the jobs start, so their first runs see the new session key
        // and wire.
        state.opened(opened.endpoint(), opened.sessionKey(), opened.wire());
        context.console().debug("Ultra windows use wire version " + opened.wire().version());
        context.console().connected(context.address().base(opened.endpoint()),
                opened.endpoint() == Endpoint.RESERVE, reconnect);
        jobs.start(KeepAliveJobs.Job.HEARTBEAT, KeepAliveJobs.Job.ONLINE, KeepAliveJobs.Job.POLL,
                KeepAliveJobs.Job.CHECK);
    }

    private void reconnectNow() {
        // Already connected means this re-dial is no longer needed.
        if (state.stopping() || state.connected()) {
            return;
        }
        opener.attempt().whenComplete((outcome, error) -> {
            if (state.stopping()) {
                return;
            }
            if (outcome instanceof OpenOutcome.Opened opened) {
                onOpened(opened, true);
            } else {
                // A failed re-dial asks the planner for the next one instead of retrying inline.
                planner.request();
            }
        });
    }

    /** Periodic check: asks for a reconnect during a server error window or when disconnected outside quota. */
    private void healthProbe() {
        if (state.stopping()) {
            return;
        }
        if (degraded.serverErrorActive()) {
            // serverErrorActive() also expires the window once it has run out.
            planner.request();
        } else if (!state.quotaExceeded() && !state.connected()) {
            // No reconnect is requested while the quota is exceeded; recovery from stasis goes
            // through the stasis probe.
            planner.request();
        }
    }

    /** Re-sends an ordinary status call while in stasis to find out whether the tariff was upgraded. */
    private void stasisProbe() {
        if (state.stopping() || !state.stasis()) {
            return;
        }
        // The probe sends an ordinary status body on the heartbeat path. A success therefore shows
        // that normal calls are accepted again.
        byte[] body = context.bodies().status(
                context.identity(), state.sessionKey(), context.connectedPlayers().getAsInt());
        context.post(state.current(), "heartbeat", true, body).whenComplete((reply, error) -> {
            if (state.stopping()) {
                return;
            }
            // Any success leaves stasis, which restarts the keep-alive jobs. A failed answer or no
            // answer keeps stasis until the next probe.
            if (error == null && reply.success()) {
                degraded.leaveStasis();
            } else {
                context.console().debug("stasis probe: " + (error != null ? "no answer" : "HTTP " + reply.status()));
            }
        });
    }
}
