/*
 * Holds rows before they reach two bounded rings. Ticks outside a fight go to a lead-in that keeps
 * only the newest 40. Fight ticks and all clicks queue in waiting deques instead. fightStarted
 * moves the lead-in, oldest first, to the end of the tick queue, so fight recordings carry some
 * earlier context. settle drains both queues into the tick and hit rings, committing each row with
 * its timestamp and the shared claim. It runs on demand, and also on its own once more than 512
 * rows wait.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.rows.ClickRow;
import italy.mlsac.net.pipeline.rows.RowSink;
import italy.mlsac.net.pipeline.rows.TickRow;
import italy.mlsac.net.pipeline.tables.HitLine;
import italy.mlsac.net.pipeline.tables.TickLine;

import java.util.ArrayDeque;

final class KeptRing implements RowSink {
    static final int LEAD_IN_ROWS = 40;
    static final int WAITING_LIMIT = 512;

    private final ArrayDeque<TickRow> leadIn = new ArrayDeque<>();
    private final ArrayDeque<TickRow> waitingTicks = new ArrayDeque<>();
    private final ArrayDeque<ClickRow> waitingClicks = new ArrayDeque<>();
    private final RowRing ticks;
    private final RowRing hits;
    private final ChunkClaim claim;

    KeptRing(RowRing ticks, RowRing hits, ChunkClaim claim) {
        this.ticks = ticks;
        this.hits = hits;
        this.claim = claim;
    }

    @Override
    public void tickRow(TickRow row) {
        // Fight ticks skip the lead-in and wait to be written. The crowding check may flush them
        // at once.
        if (row.timing().engagedInFight()) {
            waitingTicks.addLast(row);
            settleWhenCrowded();
            return;
        }
        leadIn.addLast(row);
        // Trims to the newest LEAD_IN_ROWS: with 40 held, adding a 41st drops the oldest.
        if (leadIn.size() > LEAD_IN_ROWS) {
            leadIn.pollFirst();
        }
    }

    @Override
    public void clickRow(ClickRow row) {
        waitingClicks.addLast(row);
        settleWhenCrowded();
    }

    @Override
    public void fightStarted() {
        while (!leadIn.isEmpty()) {
            waitingTicks.addLast(leadIn.pollFirst());
        }
    }

    @Override
    public void segmentBroken() {
        // A broken segment discards the lead-in, so context from before the break is never moved
        // into a later fight.
        leadIn.clear();
    }

    void settle() {
        while (!waitingTicks.isEmpty()) {
            TickRow row = waitingTicks.pollFirst();
            TickLine.write(row, ticks.stage());
            // The row has already left the queue, so whatever the commit does with the claim's
            // answer, the row is not queued again.
            ticks.commit(row.timing().nanosIntoRecording(), claim);
        }
        while (!waitingClicks.isEmpty()) {
            ClickRow row = waitingClicks.pollFirst();
            HitLine.write(row, hits.stage());
            hits.commit(row.timing().nanosIntoRecording(), claim);
        }
    }

    RowRing ticks() {
        return ticks;
    }

    RowRing hits() {
        return hits;
    }

    /**
     * Includes lead-in rows, although only the two waiting queues count toward WAITING_LIMIT.
     */
    int waiting() {
        return leadIn.size() + waitingTicks.size() + waitingClicks.size();
    }

    void release() {
        leadIn.clear();
        waitingTicks.clear();
        waitingClicks.clear();
        ticks.release();
        hits.release();
    }

    private void settleWhenCrowded() {
        // Fires at 513 waiting rows, for example 400 ticks plus 113 clicks. The lead-in never
        // counts.
        if (waitingTicks.size() + waitingClicks.size() > WAITING_LIMIT) {
            settle();
        }
    }
}
