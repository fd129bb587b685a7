package italy.mlsac.net.suppression.server.bukkit.damage;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports a failed attempt to rewrite damage components once rather than per hit.
 *
 * <p>Each event that fails to rewrite a component falls back to correcting the base instead, which would be noisy
 * on an unsupporting server if every failure were logged.
 */
public final class ComponentFault {

    private final PluginLog log;
    private final AtomicBoolean reported = new AtomicBoolean();

    /**
     * Creates an empty fault latch.
     */
    public ComponentFault(PluginLog log) {
        this.log = log;
    }

    /**
     * Tells the operator, once per latch, that damage components cannot be scaled on this server and base damage is
     * corrected instead.
     */
    public void report(Throwable failure) {
        // compareAndSet lets exactly one caller log, even when several threads fail at once. Every
        // later failure is dropped silently, whatever its type.
        if (reported.compareAndSet(false, true)) {
            log.warn(LogTopic.SUPPRESSION,
                    "damage components cannot be scaled here, base damage is corrected instead", failure);
        }
    }
}
