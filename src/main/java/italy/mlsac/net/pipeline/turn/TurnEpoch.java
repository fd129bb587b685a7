/*
 * Shared counter whose advance makes every PlayerTurn built on it drop its cached parts on their
 * next read.
 */
package italy.mlsac.net.pipeline.turn;

import java.util.concurrent.atomic.AtomicLong;

public final class TurnEpoch {
    private final AtomicLong value = new AtomicLong();

    public long value() {
        return this.value.get();
    }

    public void advance() {
        this.value.incrementAndGet();
    }
}
