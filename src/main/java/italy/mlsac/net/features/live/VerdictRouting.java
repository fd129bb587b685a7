/*
 * Links each model verdict back to a roster record and hands admitted answers to the detection
 * flow. Legacy windows are tracked by ticket: submitted() stores the player's active record when
 * the window goes out, and answered() later finds it by the verdict's ticket. Ultra verdicts skip
 * that map and use the player's currently active record. The ticket map is the only shared mutable
 * state and is reached only through synchronized methods.
 */
package italy.mlsac.net.features.live;

import italy.mlsac.net.detection.ModelVerdict;
import italy.mlsac.net.detection.WindowKind;
import italy.mlsac.net.detection.WindowSubmitted;
import italy.mlsac.net.scoring.AnswerIntake;
import italy.mlsac.net.scoring.DetectionFlow;
import italy.mlsac.net.scoring.ModelAnswer;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.scoring.SuspectRoster;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Routes model verdicts to the roster record they answer. Legacy tickets are
 * remembered in a bounded map; ultra verdicts carry the player identity and
 * are looked up in the roster directly.
 */
public final class VerdictRouting {

    /**
     * Caps the ticket map; once it passes this size, the oldest stored ticket is dropped and its
     * late verdict is ignored.
     */
    private static final int REMEMBERED_WINDOWS = 4096;

    private final SuspectRoster roster;
    private final DetectionFlow flow;
    private final AnswerIntake ultra;
    private final AnswerIntake legacy;
    /**
     * The false access-order flag keeps insertion order, so eviction removes the
     * earliest-submitted ticket, not the least recently looked up.
     */
    private final Map<Long, SuspectRecord> legacyOwners =
            new LinkedHashMap<>(256, 0.75F, false) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, SuspectRecord> eldest) {
                    return size() > REMEMBERED_WINDOWS;
                }
            };

    public VerdictRouting(SuspectRoster roster, DetectionFlow flow,
            AnswerIntake ultra, AnswerIntake legacy) {
        this.roster = roster;
        this.flow = flow;
        this.ultra = ultra;
        this.legacy = legacy;
    }

    public void submitted(WindowSubmitted window) {
        // Only legacy windows are remembered; ultra verdicts resolve their owner without a ticket.
        if (window.kind() != WindowKind.LEGACY) {
            return;
        }
        roster.active(window.player()).ifPresent(record ->
                remember(window.ticket(), record));
    }

    public void answered(ModelVerdict verdict) {
        ModelAnswer answer = ModelAnswer.of(verdict.probability(), verdict.model());
        if (verdict.kind() == WindowKind.ULTRA) {
            roster.active(verdict.player()).ifPresent(record ->
                    ultra.admit(answer).ifPresent(admitted ->
                            flow.process(record, admitted)));
            return;
        }
        // Uses the record captured at submission without checking whether it is still active; an
        // unknown or evicted ticket, or an answer the intake rejects, is silently dropped.
        owner(verdict.ticket()).ifPresent(record ->
                legacy.admit(answer).ifPresent(admitted ->
                        flow.process(record, admitted)));
    }

    public synchronized void clear() {
        legacyOwners.clear();
    }

    private synchronized void remember(long ticket, SuspectRecord record) {
        legacyOwners.put(ticket, record);
    }

    private synchronized Optional<SuspectRecord> owner(long ticket) {
        return Optional.ofNullable(legacyOwners.get(ticket));
    }
}
