/*
 * Routes plugin log calls to a LogSink, adding each line's topic tag and redacting registered
 * secrets. Warnings and errors pass through a RepeatSuppressor that folds repeats of a line. An
 * attached cause reaches the sink only when a TraceThrottle allows it, and then as a
 * RedactedThrowable. Info lines skip folding, and debug lines are built and written only while the
 * debug switch reads true.
 */
package italy.mlsac.net.console;

import italy.mlsac.net.clock.Clock;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public final class ConsoleLog implements PluginLog {

    private static final String DEBUG_MARKER = "[Debug] ";

    private final LogSink sink;
    private final SecretRedactor redactor;
    private final BooleanSupplier debugMode;
    private final RepeatSuppressor repeats;
    private final TraceThrottle traces;

    /**
     * Each instance owns its own repeat and trace state, and both are timed by the one clock
     * passed in.
     */
    public ConsoleLog(LogSink sink, SecretRedactor redactor, BooleanSupplier debugMode, Clock clock) {
        this.sink = Objects.requireNonNull(sink, "sink");
        this.redactor = Objects.requireNonNull(redactor, "redactor");
        this.debugMode = Objects.requireNonNull(debugMode, "debugMode");
        this.repeats = new RepeatSuppressor(clock);
        this.traces = new TraceThrottle(clock);
    }

    @Override
    public void info(LogTopic topic, String message) {
        sink.write(LogLevel.INFO, compose(topic, message), null);
    }

    @Override
    public void warn(LogTopic topic, String message) {
        folded(LogLevel.WARNING, topic, message, null);
    }

    @Override
    public void warn(LogTopic topic, String message, Throwable cause) {
        // When the throttle blocks the cause, traceFor returns null and the message is still
        // emitted, just without a trace.
        folded(LogLevel.WARNING, topic, message, traceFor(cause));
    }

    @Override
    public void error(LogTopic topic, String message) {
        folded(LogLevel.ERROR, topic, message, null);
    }

    @Override
    public void error(LogTopic topic, String message, Throwable cause) {
        folded(LogLevel.ERROR, topic, message, traceFor(cause));
    }

    @Override
    public void debug(LogTopic topic, Supplier<String> message) {
        // The supplier is called only inside this check, so formatting costs nothing while debug
        // is off.
        if (debugMode.getAsBoolean()) {
            sink.write(LogLevel.DEBUG, DEBUG_MARKER + compose(topic, message.get()), null);
        }
    }

    @Override
    public boolean verboseOn() {
        return debugMode.getAsBoolean();
    }

    private Throwable traceFor(Throwable cause) {
        // The throttle is asked before repeat folding, so a cause is recorded as traced even when
        // admit then swallows its line.
        return cause != null && traces.allow(cause) ? new RedactedThrowable(cause, redactor) : null;
    }

    private void folded(LogLevel level, LogTopic topic, String message, Throwable trace) {
        repeats.admit(compose(topic, message)).ifPresent(text -> sink.write(level, text, trace));
    }

    /**
     * The tag is redacted along with the message, and folding keys on this redacted text.
     */
    private String compose(LogTopic topic, String message) {
        return redactor.redact(topic.tag() + message);
    }
}
