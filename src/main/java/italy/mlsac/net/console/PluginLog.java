package italy.mlsac.net.console;

import java.util.function.Supplier;

/**
 * The plugin's console log. Lines are prefixed with their topic and secret-redacted;
 * debug lines are gated behind the verbose switch.
 */
public interface PluginLog {
    void info(LogTopic topic, String message);

    void warn(LogTopic topic, String message);

    /**
     * The cause's trace may be left off while the line itself still goes out.
     */
    void warn(LogTopic topic, String message, Throwable cause);

    void error(LogTopic topic, String message);

    void error(LogTopic topic, String message, Throwable cause);

    /**
     * A supplier lets callers skip formatting when verbose mode is off.
     */
    void debug(LogTopic topic, Supplier<String> message);

    boolean verboseOn();
}
