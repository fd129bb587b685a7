/*
 * Forwards console log lines to a java.util.logging Logger, mapping DEBUG and INFO to INFO and
 * ERROR to SEVERE. A trace is passed along only when one is attached.
 */
package italy.mlsac.net.console.jul;

import italy.mlsac.net.console.LogLevel;
import italy.mlsac.net.console.LogSink;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class JulLogSink implements LogSink {

    private final Logger logger;

    public JulLogSink(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    @Override
    public void write(LogLevel level, String line, Throwable attachedTrace) {
        // This switch has no default branch, so a LogLevel constant with no mapping here fails to
        // compile.
        Level julLevel = switch (level) {
            case DEBUG, INFO -> Level.INFO;
            case WARNING     -> Level.WARNING;
            case ERROR       -> Level.SEVERE;
        };
        if (attachedTrace == null) {
            logger.log(julLevel, line);
        } else {
            logger.log(julLevel, line, attachedTrace);
        }
    }
}
