package italy.mlsac.net.console;

/** Severity handed to the sink. */
public enum LogLevel {
    /**
     * Ordered from least to most severe. ConsoleLog writes DEBUG only in debug mode.
     */
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
