/*
 * Owns at most one running session, held in a volatile field. start and stop are synchronized.
 * Each other method reads the field once into a local, so a concurrent stop cannot null it partway
 * through the call. With no session, every gateway method answers a fixed fallback or does
 * nothing, so none of them fails. stop detaches the session first, then disconnects it and closes
 * its resources.
 */
package italy.mlsac.net.backend;

import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;
import italy.mlsac.net.backend.request.AlertReport;
import italy.mlsac.net.backend.request.PunishReport;
import italy.mlsac.net.backend.request.SuppressionReport;
import italy.mlsac.net.backend.request.WindowSubmission;
import italy.mlsac.net.backend.session.BackendStatus;
import italy.mlsac.net.backend.session.RunningSession;
import italy.mlsac.net.backend.session.SessionSource;
import italy.mlsac.net.config.core.CoreSettings;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Lifecycle owner of the backend link. The wire itself lives behind the {@link RunningSession} a
 * {@link SessionSource} produces; the service only starts it, delegates to it, and retires it.
 */
public final class BackendService implements BackendGateway {

    private final SessionSource source;
    private final italy.mlsac.net.console.PluginLog log;
    /**
     * Null means no session; volatile lets the unsynchronized readers see writes made by start and
     * stop.
     */
    private volatile RunningSession running;

    public BackendService(SessionSource source, italy.mlsac.net.console.PluginLog log) {
        this.source = source;
        this.log = log;
    }

    /**
     * Opens and starts a session, unless one is already running or no access key is configured.
     */
    public synchronized void start(CoreSettings core) {
        // A second start is a no-op even with different settings; stop must run first for new
        // settings to take effect.
        if (running != null) {
            return;
        }
        // Without a key the field stays null, so exists() is false and every call takes its
        // fallback path.
        if (!core.accessKey().configured()) {
            log.warn(italy.mlsac.net.console.LogTopic.BACKEND,
                    "API key is not configured - set detection.api-key in config.yml");
            return;
        }
        RunningSession opened = source.open(core);
        // The field is set before start() is called on the session, so readers can reach the
        // session while it is still starting.
        running = opened;
        opened.session().start();
    }

    /**
     * Retires the link. Returns a future that completes once the session has disconnected and its
     * resources were closed.
     */
    public synchronized CompletableFuture<Void> stop() {
        RunningSession current = running;
        // Clearing the field before disconnecting makes new calls fall back at once and lets start
        // open a fresh session while the old one shuts down.
        running = null;
        if (current == null) {
            return CompletableFuture.completedFuture(null);
        }
        // whenComplete runs close after both success and failure of the disconnect. The returned
        // future completes only after close has run, and it still carries any disconnect failure.
        return current.session().disconnect().whenComplete((ignored, error) -> close(current));
    }

    @Override
    public boolean exists() {
        return running != null;
    }

    @Override
    public BackendStatus status() {
        RunningSession current = running;
        // Reads the local snapshot, so the null check and the call see the same session.
        return current == null ? BackendStatus.notInitialized() : current.session().status();
    }

    @Override
    public boolean usable() {
        RunningSession current = running;
        return current != null && current.session().usable();
    }

    @Override
    public CompletableFuture<PredictOutcome> predict(WindowSubmission submission, VerdictListener listener) {
        RunningSession current = running;
        if (current == null) {
            // Without a session, predict never reaches the wire and reports a NOT_INITIALIZED
            // refusal.
            return CompletableFuture.completedFuture(
                    new PredictOutcome.Refused(PredictOutcome.RefusalReason.NOT_INITIALIZED));
        }
        return current.session().predict(submission, listener);
    }

    @Override
    public void sendAlertNotice(AlertReport report) {
        RunningSession current = running;
        // Notices are silently dropped while no session exists.
        if (current != null) {
            current.session().sendAlertNotice(report);
        }
    }

    @Override
    public void sendPunishNotice(PunishReport report) {
        RunningSession current = running;
        if (current != null) {
            current.session().sendPunishNotice(report);
        }
    }

    @Override
    public void sendSuppressionNotice(SuppressionReport report) {
        RunningSession current = running;
        if (current != null) {
            current.session().sendSuppressionNotice(report);
        }
    }

    @Override
    public CompletableFuture<LatencyResult> probeLatency() {
        RunningSession current = running;
        return current == null
                ? CompletableFuture.completedFuture(LatencyResult.of(List.of(), 0))
                : current.session().probeLatency();
    }

    @Override
    public CompletableFuture<Optional<TodayStats>> todayStats() {
        RunningSession current = running;
        return current == null ? CompletableFuture.completedFuture(Optional.empty())
                : current.session().todayStats();
    }

    @Override
    public CompletableFuture<DossierReply> dossier(DossierQuery query) {
        RunningSession current = running;
        return current == null
                ? CompletableFuture.completedFuture(new DossierReply.Unavailable())
                : current.session().dossier(query);
    }

    @Override
    public CompletableFuture<FlareReply> scoreFlare(byte[] detectionBundle) {
        RunningSession current = running;
        return current == null
                ? CompletableFuture.completedFuture(new FlareReply.Unavailable("not initialized"))
                : current.session().scoreFlare(detectionBundle);
    }

    private void close(RunningSession session) {
        try {
            // Close failures are only logged, so they never fail the future returned by stop.
            session.resources().close();
        } catch (Exception failure) {
            log.warn(italy.mlsac.net.console.LogTopic.BACKEND,
                    "Backend connection did not close cleanly: " + failure.getMessage());
        }
    }
}
