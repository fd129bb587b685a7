/*
 * Forwards each Logbook call to PluginLog under LogTopic.GENERAL. severe is mapped to error and
 * keeps its cause, while info, warn and debug pass straight through.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.logbook.Logbook;

/** Adapts the plugin's {@link PluginLog} to a {@link Logbook}, logging under the general topic. */
public final class PluginLogbook implements Logbook {

    private final PluginLog log;

    public PluginLogbook(PluginLog log) {
        this.log = log;
    }

    @Override
    public void info(String message) {
        log.info(LogTopic.GENERAL, message);
    }

    @Override
    public void warn(String message) {
        log.warn(LogTopic.GENERAL, message);
    }

    @Override
    public void severe(String message, Throwable cause) {
        log.error(LogTopic.GENERAL, message, cause);
    }

    @Override
    public void debug(String message) {
        // PluginLog.debug takes a supplier, so the message, which is already built, is wrapped in
        // one.
        log.debug(LogTopic.GENERAL, () -> message);
    }
}
