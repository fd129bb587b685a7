package italy.mlsac.net.scoring;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.DoubleUnaryOperator;

/**
 * Everything detection knows about a player: the alert buffer, the
 * threshold latches, the score histories and the trend. State is guarded
 * by this record's monitor.
 */
public final class SuspectRecord {

    /** length of the short score history */
    static final int SHORT_HISTORY = 10;
    /** length of the recent scores history */
    static final int RECENT_CHECKS = 50;
    /** number of stored model results */
    static final int MODEL_HISTORY = 20;
    /** length of each per-model history */
    static final int PER_MODEL_HISTORY = 10;
    /** probabilities above this count as high-probability predictions */
    static final double HIGH_PROBABILITY = 0.8;

    private final UUID id;
    private final SuspectKind kind;
    /** the alert steps' latches */
    private final ThresholdLatches latches = new ThresholdLatches();
    private final RollingWindow shortHistory = new RollingWindow(SHORT_HISTORY);
    private final RollingWindow lastScores = new RollingWindow(RECENT_CHECKS);
    private final ArrayDeque<ModelResult> modelHistory = new ArrayDeque<>(MODEL_HISTORY);
    /** the last probability per model */
    private final Map<String, Double> lastByModel = new LinkedHashMap<>();
    private final Map<String, RollingWindow> historyByModel = new LinkedHashMap<>();
    /**
     * Guarded by the monitor; id and kind are final and read without it.
     */
    private String name;
    private double latestScore;
    private int highProbabilityCount;
    private double buffer;
    private Trend trend = Trend.FALLING;
    private long historyRevision;

    public SuspectRecord(UUID id, String name, SuspectKind kind) {
        this.id = id;
        this.name = name;
        this.kind = kind;
    }

    public UUID id() {
        return id;
    }

    /** The player's current name. */
    public synchronized String name() {
        return name;
    }

    /** Replaces the player's name. */
    public synchronized void rename(String nick) {
        // Events take the name current at the time they are built, so a rename shows up from then
        // on.
        this.name = nick;
    }

    public SuspectKind kind() {
        return kind;
    }

    /**
     * Returned without taking the monitor. DetectionFlow uses the latches inside
     * synchronized(suspect).
     */
    public ThresholdLatches latches() {
        return latches;
    }

    /** The alert buffer as it stands. */
    public synchronized double buffer() {
        return buffer;
    }

    /**
     * Counts a verdict: moves the buffer by the given rule, updates the
     * trend and remembers the probability in the histories.
     */
    public synchronized double count(String model, double probability, DoubleUnaryOperator rule) {
        // The rule runs under the monitor, so read, apply and write are one step against the other
        // synchronized methods.
        double before = buffer;
        buffer = rule.applyAsDouble(before);
        // The trend is derived from the values before and after this count.
        trend = Trend.after(trend, before, buffer);
        remember(model, probability);
        return buffer;
    }

    /** Moves the buffer without remembering a verdict. */
    public synchronized double moveBuffer(DoubleUnaryOperator rule) {
        // Unlike count, this leaves trend, histories and revision untouched.
        buffer = rule.applyAsDouble(buffer);
        return buffer;
    }

    /** Sets the buffer, as after a flag. */
    public synchronized void resetBuffer(double value) {
        // No trend change and no revision bump.
        buffer = value;
    }

    /** Bumped for every counted verdict. */
    public synchronized long historyRevision() {
        return historyRevision;
    }

    /** The number of counted verdicts above {@link #HIGH_PROBABILITY}. */
    public synchronized int highProbabilityCount() {
        return highProbabilityCount;
    }

    /** Has any verdict been counted yet? */
    public synchronized boolean hasChecks() {
        // Only count fills lastScores. A buffer moved or reset without any counted verdict still
        // answers false.
        return !lastScores.oldestFirst().isEmpty();
    }

    /** The stored model results, oldest first, with the history revision. */
    public synchronized ModelHistory modelHistory() {
        // Results and revision are read under one monitor, so they always match.
        return new ModelHistory(historyRevision, List.copyOf(modelHistory));
    }

    /** A snapshot of the player's state. */
    public synchronized SuspectSnapshot snapshot() {
        Map<String, List<Double>> historyByModel = new LinkedHashMap<>();
        this.historyByModel.forEach((model, window) -> historyByModel.put(model, window.oldestFirst()));
        // Taken under the monitor, so every field comes from the same moment. Per-model windows
        // are handed over as oldest-first lists.
        return new SuspectSnapshot(id, name, latestScore,
                shortHistory.oldestFirst(), lastScores.oldestFirst(),
                List.copyOf(modelHistory), lastByModel, historyByModel,
                highProbabilityCount, buffer, trend, historyRevision);
    }

    /** Remembers a counted verdict in the histories and counters. */
    private void remember(String model, double probability) {
        // normalised so differently cased ids land on the same model
        String modelName = ModelResult.normaliseModel(model);
        latestScore = probability;
        shortHistory.add(probability);
        lastScores.add(probability);
        // The oldest entry is dropped before the add, so the deque never exceeds 20.
        if (modelHistory.size() == MODEL_HISTORY) {
            modelHistory.removeFirst();
        }
        modelHistory.addLast(new ModelResult(modelName, probability));
        // LinkedHashMap keeps the order in which models were first seen; a repeat model keeps its
        // place.
        lastByModel.put(modelName, probability);
        // The first result for a model creates its window of 10. This class never removes entries,
        // so the map grows with each distinct model id.
        historyByModel.computeIfAbsent(modelName, ignored -> new RollingWindow(PER_MODEL_HISTORY)).add(probability);
        // Strictly greater: exactly 0.8 is not counted.
        if (probability > HIGH_PROBABILITY) {
            highProbabilityCount++;
        }
        // Bumped last and once per counted verdict; moveBuffer and resetBuffer never bump it.
        historyRevision++;
    }
}
