/*
 * Runs a command string as the server console, and logs any runtime exception it throws under the
 * penalty topic instead of passing it to the caller.
 */
package italy.mlsac.net.features.server.catalog;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.features.live.ConsoleCommands;

import org.bukkit.Bukkit;

/** {@link ConsoleCommands} run from the server's console sender. */
public final class ConsoleDispatch implements ConsoleCommands {

    private final PluginLog log;

    public ConsoleDispatch(PluginLog log) {
        this.log = log;
    }

    @Override
    public void dispatch(String command) {
        try {
            // The boolean that dispatchCommand returns is discarded, so only a thrown exception
            // reaches the log below.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        } catch (RuntimeException failure) {
            log.error(LogTopic.PENALTY, "Console command failed: " + command, failure);
        }
    }
}
