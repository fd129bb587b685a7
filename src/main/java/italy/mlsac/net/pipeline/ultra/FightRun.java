/*
 * Runs one fight stretch. Each tick with a packet is recorded in FightMemory, fed to the aim and
 * strike traces, and kept with its clicks and readouts among the last 61 entries. After 60 rows,
 * and every 30 rows after that, the run checks whether any of the newest 30 kept ticks hit a
 * player. If one did, a 60-row window of features and flags goes to the listener. close resets the
 * traces' short-term state, the kept rows and the row count, while FightMemory carries across
 * runs.
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.pipeline.rows.TickColumns;
import italy.mlsac.net.pipeline.rows.TickRow;

import java.util.ArrayDeque;
import java.util.Arrays;

final class FightRun {

    private static final int WINDOW_ROWS = 60;
    private static final int WINDOW_STEP = 30;
    /**
     * One row beyond the window, so the first window row can have a predecessor for
     * UltraFeatures.fill.
     */
    private static final int KEPT_ROWS = WINDOW_ROWS + 1;

    private final WindowListener listener;
    private final FightMemory memory = new FightMemory();
    private final AimAssistTrace assistTrace = new AimAssistTrace();
    private final StrikeTrace strikeTrace = new StrikeTrace();

    private final ArrayDeque<StretchEntry> kept = new ArrayDeque<>();
    /**
     * Sized past the most entries ever kept, so toArray always fills this array instead of
     * allocating.
     */
    private final StretchEntry[] keptScratch = new StretchEntry[KEPT_ROWS + 1];
    private final double[] featureScratch = new double[UltraFeatures.NUMERIC_COLUMNS];
    private final double[] flagScratch = new double[UltraFeatures.BINARY_COLUMNS];

    private long rowsInRun;
    private boolean open;

    FightRun(WindowListener listener) {
        this.listener = listener;
    }

    boolean open() {
        return this.open;
    }

    void openWith(Iterable<HandedRow> leadIn) {
        this.open = true;
        leadIn.forEach(this::take);
    }

    void close() {
        this.open = false;
        this.assistTrace.forgetShortTerm();
        this.strikeTrace.forgetShortTerm();
        this.kept.clear();
        this.rowsInRun = 0L;
    }

    void take(HandedRow handed) {
        TickRow row = handed.row();
        // Ticks without a packet are skipped entirely: they are not recorded, not kept and not
        // counted toward window timing.
        if (row.packet().noPacket()) {
            return;
        }
        MemorySnapshot remembered =
                this.memory.record(row.inputs().airSwings(), row.inputs().attacks());
        TickColumns columns = new TickColumns(row);
        AssistReadout assist = this.assistTrace.observe(AssistReading.from(columns));
        StrikeReadout strike = this.strikeTrace.observe(StrikeReading.from(columns));
        this.kept.addLast(new StretchEntry(row, handed.clicks(), remembered, assist, strike));
        if (this.kept.size() > KEPT_ROWS) {
            this.kept.pollFirst();
        }
        this.rowsInRun = this.rowsInRun + 1L;

        if (windowDue() && playerHitInLastStep()) {
            this.listener.windowReady(window());
        }
    }

    private boolean windowDue() {
        // A window is due at rows 60, 90, 120 and so on; at row 75, beyondFirst is 15, which is
        // not a multiple of 30.
        long beyondFirst = this.rowsInRun - WINDOW_ROWS;
        return beyondFirst >= 0L && beyondFirst % WINDOW_STEP == 0L;
    }

    private boolean playerHitInLastStep() {
        long older = Math.max(0, this.kept.size() - WINDOW_STEP);
        return this.kept.stream().skip(older)
                .anyMatch(entry -> entry.row().inputs().hitsOnPlayers() > 0);
    }

    private WindowMatrix window() {
        StretchEntry[] entries = this.kept.toArray(this.keptScratch);
        // With 61 kept rows the window starts at position 1 and entries[0] is the first row's
        // predecessor; with exactly 60 rows, as at row 60, the first row gets null.
        int offset = this.kept.size() - WINDOW_ROWS;
        float[][] features = new float[WINDOW_ROWS][UltraFeatures.NUMERIC_COLUMNS];
        float[][] flags = new float[WINDOW_ROWS][UltraFeatures.BINARY_COLUMNS];
        for (int index = 0; index < WINDOW_ROWS; index++) {
            int position = offset + index;
            StretchEntry before = position > 0 ? entries[position - 1] : null;
            UltraFeatures.fill(entries[position], before, this.featureScratch,
                    this.flagScratch, features[index], flags[index]);
        }

        Arrays.fill(this.keptScratch, null);
        return new WindowMatrix(features, flags);
    }
}
