package italy.mlsac.net.backend;

import italy.mlsac.net.backend.dossier.DossierQuery;
import italy.mlsac.net.backend.dossier.DossierReply;
import italy.mlsac.net.backend.request.AlertReport;
import italy.mlsac.net.backend.request.PunishReport;
import italy.mlsac.net.backend.request.SuppressionReport;
import italy.mlsac.net.backend.request.WindowSubmission;
import italy.mlsac.net.backend.session.BackendStatus;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * The seams the rest of the plugin talks to the backend through.
 */
public interface BackendGateway {

    BackendStatus status();

    /**
     * Readiness view of the backend.
     */
    boolean usable();

    /**
     * True once a backend session exists behind this gateway.
     */
    boolean exists();

    /**
     * Individual verdicts arrive through the listener. The future reports what became of the
     * request as a whole.
     */
    java.util.concurrent.CompletableFuture<PredictOutcome> predict(
            WindowSubmission submission, VerdictListener listener);

    void sendAlertNotice(AlertReport report);

    void sendPunishNotice(PunishReport report);

    /**
     * Reports a suppressed check group. Does nothing by default.
     */
    default void sendSuppressionNotice(SuppressionReport report) {}

    /**
     * Completes with the probe outcome. See LatencyResult for how samples are counted and
     * averaged.
     */
    java.util.concurrent.CompletableFuture<LatencyResult> probeLatency();

    java.util.concurrent.CompletableFuture<java.util.Optional<TodayStats>> todayStats();

    /**
     * Dossier lookup. Answers {@link DossierReply.Unavailable} by default.
     */
    default java.util.concurrent.CompletableFuture<DossierReply> dossier(DossierQuery query) {
        // Completes at once, so callers of a gateway without dossier support never wait.
        return java.util.concurrent.CompletableFuture.completedFuture(new DossierReply.Unavailable());
    }

    /**
     * FlareNet scoring for one detection bundle. Answers {@link FlareReply.Unavailable} by default.
     */
    default java.util.concurrent.CompletableFuture<FlareReply> scoreFlare(byte[] detectionBundle) {
        // The reason "no backend" tells this default apart from BackendService's "not
        // initialized".
        return java.util.concurrent.CompletableFuture.completedFuture(new FlareReply.Unavailable("no backend"));
    }
}
