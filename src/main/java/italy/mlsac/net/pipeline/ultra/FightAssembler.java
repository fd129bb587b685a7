/*
 * Holds each tick back by two rows so clicks with its row number can arrive, then routes the tick
 * into a FightRun. Ticks outside a fight close the run and wait as lead-in, keeping at most
 * mlsac.leadInRows of them (default 0). The first fight tick opens the run and replays that
 * lead-in. A change of segment ordinal drops the lead-in and closes the run.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.rows.ClickRow;
import italy.mlsac.net.pipeline.rows.RowSink;
import italy.mlsac.net.pipeline.rows.RowTiming;
import italy.mlsac.net.pipeline.rows.TickRow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FightAssembler implements RowSink {

    private static final int DELAY_ROWS = 2;
    private static final int LEAD_IN_ROWS = Integer.getInteger("mlsac.leadInRows", 0);

    private final Map<Long, List<ClickRow>> waitingClicks = new HashMap<>();
    private final ArrayDeque<HandedRow> delayLine = new ArrayDeque<>();
    private final ArrayDeque<HandedRow> leadIn = new ArrayDeque<>();

    private final FightRun run;
    private Long currentSegment;

    public FightAssembler(WindowListener listener) {
        this.run = new FightRun(listener);
    }

    @Override
    public void clickRow(ClickRow row) {
        long rowNumber = row.timing().row();
        // Clicks with a negative row number are dropped; the rest wait in a list per row number.
        if (rowNumber >= 0L) {
            this.waitingClicks.computeIfAbsent(rowNumber, ignored -> new ArrayList<>()).add(row);
        }
    }

    @Override
    public void tickRow(TickRow row) {
        // A tick takes the clicks waiting for its row number when it leaves the delay line, so
        // clicks that arrive while it is held back are attached to it.
        this.delayLine.addLast(new HandedRow(row, List.of()));

        while (this.delayLine.size() > DELAY_ROWS) {
            HandedRow held = this.delayLine.pollFirst();
            // remove takes the list out of the map, so each click goes to only one tick.
            List<ClickRow> clicks = this.waitingClicks.remove(held.row().timing().row());
            route(new HandedRow(held.row(), Objects.requireNonNullElse(clicks, List.of())));
        }
    }

    @Override
    public void fightStarted() {
    }

    @Override
    public void segmentBroken() {
    }

    private void route(HandedRow handed) {
        RowTiming timing = handed.row().timing();
        Long segment = timing.segmentOrdinal();
        // currentSegment starts null, so the first routed row always opens a new segment.
        if (!segment.equals(this.currentSegment)) {
            this.leadIn.clear();
            this.run.close();
            this.currentSegment = segment;
        }

        if (timing.engagedInFight()) {
            joinFight(handed);
            return;
        }

        // Any non-fight tick ends an open run; close resets the short-term traces each time it is
        // called, even when no run was open.
        this.run.close();
        this.leadIn.addLast(handed);
        // With the default of 0, each added row is dropped at once, so no lead-in is replayed.
        if (this.leadIn.size() > LEAD_IN_ROWS) {
            this.leadIn.pollFirst();
        }
    }

    private void joinFight(HandedRow handed) {
        if (!this.run.open()) {
            this.run.openWith(this.leadIn);
            this.leadIn.clear();
        }
        this.run.take(handed);
    }
}
