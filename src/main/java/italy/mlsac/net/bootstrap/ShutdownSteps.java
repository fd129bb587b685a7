/*
 * Runs one named disable step, logging a runtime exception instead of rethrowing it so later steps
 * still run.
 */
package italy.mlsac.net.bootstrap;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

final class ShutdownSteps {
    void run(PluginLog log, String step, Runnable action) {
        try {
            action.run();
        } catch (RuntimeException failure) {
            log.error(LogTopic.GENERAL, "Disable step '" + step + "' failed: " + failure, failure);
        }
    }
}
