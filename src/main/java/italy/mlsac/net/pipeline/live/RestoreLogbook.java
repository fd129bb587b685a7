/*
 * Adapts restore notes to the plugin log under the DATA topic. Routine notes go to debug, still
 * passed as a supplier, and trouble lines go to warn as plain strings.
 */
package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.pipeline.restore.RestoreNotes;

import java.util.function.Supplier;

/**
 * Restore notes written to the plugin log under the data topic.
 */
public final class RestoreLogbook implements RestoreNotes {

    private final PluginLog log;

    public RestoreLogbook(PluginLog log) {
        this.log = log;
    }

    @Override
    public void note(Supplier<String> line) {
        log.debug(LogTopic.DATA, line);
    }

    @Override
    public void trouble(String line) {
        log.warn(LogTopic.DATA, line);
    }
}
