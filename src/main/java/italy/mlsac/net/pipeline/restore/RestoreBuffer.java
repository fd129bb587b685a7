/*
 * Collects one player's recent input into bounded tick and hit rings for a later restore. Each
 * input event goes to a RowProducer, which feeds rows to a KeptRing. The ring is settled every
 * game tick and again on finish, and its byte claims pass to the shared budget through claim.
 * Attacks also move lastFightNanos, which the budget reads to choose the longest-idle buffer to
 * drop. finish must run before the rings are read, and release frees them afterward.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.compensation.ClientSightRewind;
import italy.mlsac.net.pipeline.engine.InputTap;
import italy.mlsac.net.pipeline.input.AttackPacket;
import italy.mlsac.net.pipeline.input.MovementPacket;
import italy.mlsac.net.pipeline.occlusion.MarginOcclusion;
import italy.mlsac.net.pipeline.occlusion.OcclusionProbe;
import italy.mlsac.net.pipeline.occlusion.OcclusionQueue;
import italy.mlsac.net.pipeline.player.ServerSamples;
import italy.mlsac.net.pipeline.rows.NoPacketRowInput;
import italy.mlsac.net.pipeline.rows.RowProducer;

import java.time.Instant;
import java.util.UUID;

final class RestoreBuffer implements InputTap, ChunkClaim {
    static final int TICK_ROWS = 5000;
    static final int HIT_ROWS = 5000;
    static final int CHUNK_ROWS = 250;

    private final UUID player;
    private final UUID sessionKey;
    private final Instant beganAt;
    private final RowProducer producer;
    private final KeptRing kept;
    private final BufferBudget budget;
    /**
     * Volatile because longestIdle reads it from whichever thread holds the ledger while input
     * updates it. It starts at the admitting hit's time.
     */
    private volatile long lastFightNanos;
    private boolean retired;
    /**
     * retired and claimedBytes are changed under RestoreTaps' ledger lock by the shown callers.
     * takeClaimed zeroes the total, so the same bytes are never subtracted from the ledger twice.
     */
    private long claimedBytes;

    RestoreBuffer(
            UUID player,
            UUID sessionKey,
            Instant beganAt,
            long originNanos,
            ServerSamples samples,
            ClientSightRewind lens,
            OcclusionProbe probe,
            BufferBudget budget
    ) {
        this.player = player;
        this.sessionKey = sessionKey;
        this.beganAt = beganAt;
        this.budget = budget;
        this.lastFightNanos = originNanos;
        // Both rings are built for 5000 rows with CHUNK_ROWS 250. Passing this as the ChunkClaim
        // routes every claim through the shared budget.
        this.kept = new KeptRing(new RowRing(TICK_ROWS, CHUNK_ROWS), new RowRing(HIT_ROWS, CHUNK_ROWS), this);
        this.producer = new RowProducer(
                player,
                originNanos,
                kept,
                samples,
                lens,
                new OcclusionQueue(new MarginOcclusion(probe)),
                NoPacketRowInput.CONSUMED
        );
    }

    UUID player() {
        return player;
    }

    long lastFightNanos() {
        return lastFightNanos;
    }

    boolean retired() {
        return retired;
    }

    void retire() {
        retired = true;
    }

    long claimedBytes() {
        return claimedBytes;
    }

    void addClaimed(long bytes) {
        claimedBytes += bytes;
    }

    long takeClaimed() {
        long bytes = claimedBytes;
        claimedBytes = 0L;
        return bytes;
    }

    int keptTicks() {
        return kept.ticks().size();
    }

    int keptHits() {
        return kept.hits().size();
    }

    /**
     * Passes this buffer as owner, so a retired buffer is refused and other buffers may be evicted
     * to make room.
     */
    @Override
    public boolean claim(long bytes) {
        return budget.claim(this, bytes);
    }

    @Override
    public void movement(MovementPacket movement) {
        producer.movement(movement);
    }

    @Override
    public void noMoveTick(long nanos) {
        producer.noMoveTick(nanos);
    }

    @Override
    public void teleportConfirmed() {
        producer.teleportConfirmed();
    }

    @Override
    public void swing(long nanos) {
        producer.swing(nanos);
    }

    @Override
    public void slotChanged() {
        producer.slotChanged();
    }

    @Override
    public void attack(AttackPacket hit) {
        producer.attack(hit);
        // Recency comes from the hit's own timestamp, set after the producer has seen the hit.
        lastFightNanos = hit.nanos();
    }

    @Override
    public void gameTick() {
        producer.gameTick();
        // Settling each tick keeps the waiting queues short. Between ticks, only KeptRing's
        // crowding check flushes them.
        kept.settle();
    }

    @Override
    public void discontinuity() {
        producer.discontinuity();
    }

    /**
     * Not forwarded; only discontinuity reaches the producer.
     */
    @Override
    public void sampleDiscontinuity() {
    }

    /**
     * Flushes the producer and any waiting rows before exposing the rings. RestoreContent holds
     * these same ring objects, so release must wait until writing ends.
     */
    RestoreContent finish() {
        producer.finish();
        kept.settle();
        return new RestoreContent(player, sessionKey, beganAt, kept.ticks(), kept.hits());
    }

    void release() {
        kept.release();
    }
}
