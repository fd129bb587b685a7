package italy.mlsac.net.packet.packetevents;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Coalesces the pings sent during a burst into one task per network loop, as
 * long as the burst stays on the thread that opened it.
 */
final class BurstPings implements PingDelivery {

    private final ReachableChannels channels;
    private final PingWrite write;
    private final PingDelivery single;
    /**
     * The thread that opened the current burst, or null when none is open. Only that thread's
     * pings are batched.
     */
    private final AtomicReference<Thread> owner = new AtomicReference<>();
    /**
     * Not synchronized: only the owner thread touches it. Keys are loop identities, so batching is
     * per loop.
     */
    private final Map<Object, LoopBatch> batches = new IdentityHashMap<>();

    BurstPings(ReachableChannels channels, PingWrite write) {
        this.channels = channels;
        this.write = write;
        this.single = new LoopPings(channels, write);
    }

    @Override public void deliver(Object channel, int id) {
        // Pings from any other thread, or sent while no burst is open, go out as one task each.
        if (owner.get() != Thread.currentThread()) {
            this.single.deliver(channel, id);
            return;
        }
        Object loop = this.channels.loopOrNull(channel);
        // Without a known loop there is nothing to batch by, so send this ping on its own.
        if (loop == null) {
            this.single.deliver(channel, id);
            return;
        }
        this.batches.computeIfAbsent(loop, ignored -> new LoopBatch(this.write)).add(channel, id);
    }

    @Override
    public void openBurst() {
        // Only opens when no burst is held, so a second thread cannot take over a burst in
        // progress.
        this.owner.compareAndSet(null, Thread.currentThread());
    }

    @Override
    public void closeBurst() {
        if (this.owner.get() != Thread.currentThread()) return;
        // Batches are cleared and ownership released even if a submit throws, so the next burst
        // starts empty.
        try {
            for (LoopBatch batch : this.batches.values()) {
                this.channels.submit(batch.firstChannel(), "handing transaction pings to a network thread", batch);
            }
        } finally {
            this.batches.clear();
            this.owner.set(null);
        }
    }
}
