/*
 * Collects the pings for one network loop in two parallel arrays, where index i in both is one
 * ping, and writes them in arrival order when run.
 */
package italy.mlsac.net.packet.packetevents;

import java.util.Arrays;

/** The pings bound for one network loop, sent as a single task instead of one per ping. */
final class LoopBatch implements Runnable {

    private static final int FIRST_CAPACITY = 16;

    private final PingWrite write;
    private Object[] channels = new Object[FIRST_CAPACITY];
    private int[] ids = new int[FIRST_CAPACITY];
    private int size;

    LoopBatch(PingWrite write) {
        this.write = write;
    }

    void add(Object channel, int id) {
        // When full, both arrays double together (16, then 32, then 64), keeping them the same
        // length.
        if (this.size == this.ids.length) {
            int grown = this.size * 2;
            this.channels = Arrays.copyOf(this.channels, grown);
            this.ids = Arrays.copyOf(this.ids, grown);
        }
        this.channels[this.size] = channel;
        this.ids[this.size] = id;
        this.size++;
    }

    Object firstChannel() {
        // Returns null if nothing was added; BurstPings adds a ping to each batch as soon as it
        // creates it.
        return this.channels[0];
    }

    int size() {
        return this.size;
    }

    @Override public void run() {
        for (int i = 0; i < this.size; i++) {
            this.write.write(this.channels[i], this.ids[i]);
        }
    }
}
