/*
 * Reloads the configuration on the main task lane and reports the result through a future. A
 * reinstall first fills in missing entries of the local file. The config is then read, presets and
 * updates stop, and the backend stops; the backend restarts later and only if detection is
 * enabled, while updates and presets restart at once. Any exception logs the abort and yields a
 * failed outcome.
 */
package italy.mlsac.net.bootstrap;

import italy.mlsac.net.config.ConfigChangeCause;
import italy.mlsac.net.config.EffectiveConfig;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.lifecycle.ConfigReloader;
import italy.mlsac.net.lifecycle.ReloadKind;
import italy.mlsac.net.lifecycle.ReloadOutcome;
import italy.mlsac.net.schedule.TaskLane;
import italy.mlsac.net.schedule.TaskTiming;

import java.util.concurrent.CompletableFuture;

final class ReloadProcedure implements ConfigReloader {
    private final CoreWiring core;

    ReloadProcedure(CoreWiring core) {
        this.core = core;
    }

    @Override
    public CompletableFuture<ReloadOutcome> reload(ReloadKind kind) {
        // Returned before the scheduled task runs; the task completes it later.
        CompletableFuture<ReloadOutcome> outcome = new CompletableFuture<>();
        core.scheduler.submit(
                TaskLane.MAIN,
                TaskTiming.immediately(),
                () -> outcome.complete(runOnMainThread(kind)));
        return outcome;
    }

    private ReloadOutcome runOnMainThread(ReloadKind kind) {
        try {
            if (kind == ReloadKind.REINSTALL) {
                core.localFile.syncMissing();
            }
            // Read before anything stops, so a failed read leaves running services untouched.
            EffectiveConfig config = new ConfigurationLoad(core).readLocal(ConfigChangeCause.RELOAD);
            core.presets.stop();
            core.updates.stop();
            // Restart the backend only once it has finished stopping.
            core.backend.stop().whenComplete((ignored, failure) -> {
                if (config.detection().enabled()) {
                    try {
                        core.backend.start(config.core());
                    } catch (Exception startFailure) {
                        core.log.error(LogTopic.GENERAL, "Backend restart after reload failed: "
                                + startFailure.getMessage(), startFailure);
                    }
                }
            });
            core.updates.start();
            core.presets.start(config.core(), config.detection().enabled());
            core.log.info(LogTopic.GENERAL, kind == ReloadKind.REINSTALL
                    ? "config.yml completed with missing defaults and reloaded"
                    : "Settings reloaded");
            return ReloadOutcome.succeeded();
        } catch (Exception failure) {
            core.log.error(LogTopic.GENERAL, "Reload aborted: " + failure.getMessage(), failure);
            // String.valueOf turns a null message into the text "null".
            return ReloadOutcome.failed(String.valueOf(failure.getMessage()));
        }
    }
}
