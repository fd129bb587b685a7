package italy.mlsac.net.console;

/**
 * Where a composed line finally lands.
 */
public interface LogSink {
    /**
     * Writes one already-composed, already-redacted line.
     *
     * @param level severity
     * @param text  the line, prefix and repeat-count included
     * @param trace a trace to attach, or {@code null} for none
     */
    void write(LogLevel level, String text, Throwable trace);
}
