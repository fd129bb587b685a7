/*
 * Keeps air-swing and attack totals over the last 600 and the last 200 recorded ticks using one
 * 600-slot ring. record stores the tick, subtracts whatever leaves each window and returns both
 * totals. It also returns the long-window air-swing share and whether at least 100 ticks have been
 * recorded in all.
 */
package italy.mlsac.net.pipeline.ultra;

public final class FightMemory {
    private static final int LONG_SPAN = 600;
    private static final int SHORT_SPAN = 200;
    private static final long VALID_AFTER = 100L;

    private final int[] airSwings = new int[LONG_SPAN];
    private final int[] attacks = new int[LONG_SPAN];
    private int nextSlot;
    private int held;
    private long appended;
    private long longAir;
    private long longHits;
    private long shortAir;
    private long shortHits;

    public MemorySnapshot record(int airSwingCount, int attackCount) {
        int slot = this.nextSlot;

        // Once the ring is full, the slot about to be overwritten holds the oldest tick, so its
        // counts leave the long totals first.
        if (this.held == LONG_SPAN) {
            this.longAir -= this.airSwings[slot];
            this.longHits -= this.attacks[slot];
        } else {
            this.held++;
        }
        this.airSwings[slot] = airSwingCount;
        this.attacks[slot] = attackCount;
        this.nextSlot = (slot + 1) % LONG_SPAN;
        this.longAir += airSwingCount;
        this.longHits += attackCount;

        this.shortAir += airSwingCount;
        this.shortHits += attackCount;

        if (this.held > SHORT_SPAN) {
            // The tick 200 slots back leaves the short window: slot 5 gives (5 − 200 + 600) % 600
            // = 405.
            int leaving = (slot - SHORT_SPAN + LONG_SPAN) % LONG_SPAN;
            this.shortAir -= this.airSwings[leaving];
            this.shortHits -= this.attacks[leaving];
        }
        this.appended = this.appended + 1L;

        long total = this.longAir + this.longHits;
        double share = total > 0L ? (double) this.longAir / total : 0.0;
        return new MemorySnapshot(this.shortAir, this.shortHits, this.longAir, this.longHits,
                share, this.appended >= VALID_AFTER);
    }
}
