/*
 * Caches one player's per-turn objects, one slot per TurnPart, behind a reentrant lock that
 * callers take through lock or tryLock and release through unlock. Slots are cleared lazily: part
 * compares the shared TurnEpoch with the epoch it saw last and empties every slot when the two
 * differ.
 */
package italy.mlsac.net.pipeline.turn;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

public final class PlayerTurn {
    private static final TurnPart[] PARTS = TurnPart.values();

    private final ReentrantLock lock = new ReentrantLock();
    private final TurnEpoch epochs;
    private final Object[] parts = new Object[PARTS.length];
    private long epoch = Long.MIN_VALUE;

    public PlayerTurn() {
        this(new TurnEpoch());
    }

    public PlayerTurn(TurnEpoch epochs) {
        this.epochs = epochs;
    }

    public void lock() {
        this.lock.lock();
    }

    public boolean tryLock() {
        return this.lock.tryLock();
    }

    public void unlock() {
        this.lock.unlock();
    }

    public Object part(TurnPart part) {
        long now = this.epochs.value();
        if (this.epoch != now) {
            Arrays.fill(this.parts, null);
            this.epoch = now;
        }
        return this.parts[part.ordinal()];
    }

    /**
     * Does not check the epoch, so a value kept before part has resynced is wiped by the next part
     * call that sees a newer epoch.
     */
    public void keep(TurnPart part, Object value) {
        this.parts[part.ordinal()] = value;
    }

    public void clear() {
        Arrays.fill(this.parts, null);
    }
}
