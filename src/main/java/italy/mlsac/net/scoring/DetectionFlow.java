package italy.mlsac.net.scoring;

import italy.mlsac.net.logbook.Logbook;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Detection after an answer is accepted: the part of the flow that owns
 * rules, latches and the buffer.
 *
 * <ul>
 *   <li>the weighting rules (multiplier / alert / decay / flag),</li>
 *   <li>the one-shot alert steps,</li>
 *   <li>the buffer reset after a flag,</li>
 *   <li>the flag itself, scheduled on the player's thread.</li>
 * </ul>
 */
public final class DetectionFlow {

    private final Supplier<ScoringRules> rules;
    private final Supplier<ReportingPolicy> reporting;
    private final VerdictScreen screen;
    private final StepLadder steps = new StepLadder();
    private final DetectionAudience audience;
    private final DetectionReports reports;
    private final Supplier<BufferReactions> reactions;
    private final PlayerThread players;
    private final FlagProcessor flags;
    private final CheckObserver checks;
    private final Logbook log;

    public DetectionFlow(Supplier<ScoringRules> rules,
                         Supplier<ReportingPolicy> reporting, VerdictScreen screen,
                         DetectionAudience audience, DetectionReports reports,
                         Supplier<BufferReactions> reactions, PlayerThread players,
                         FlagProcessor flags, Logbook log) {
        this(rules, reporting, screen, audience, reports, reactions, players,
                flags, CheckObserver.NONE, log);
    }

    public DetectionFlow(Supplier<ScoringRules> rules,
                         Supplier<ReportingPolicy> reporting, VerdictScreen screen,
                         DetectionAudience audience, DetectionReports reports,
                         Supplier<BufferReactions> reactions, PlayerThread players,
                         FlagProcessor flags, CheckObserver checks, Logbook log) {
        this.rules = rules;
        this.reporting = reporting;
        this.screen = screen;
        this.audience = audience;
        this.reports = reports;
        this.reactions = reactions;
        this.players = players;
        this.flags = flags;
        this.checks = checks;
        this.log = log;
    }

    /**
     * Counts and broadcasts a verdict for the player; runs the flag path if the
     * buffer reaches the flag threshold. A verdict that screens to nothing
     * changes nothing.
     */
    public void process(SuspectRecord suspect, Verdict verdict) {
        // Screening runs outside the lock. A verdict screened away touches no buffer, latch or
        // listener.
        Optional<ScreenedVerdict> screened =
                screen.screen(suspect.id(), suspect.name(), verdict);
        if (screened.isEmpty()) {
            return;
        }
        // The whole count, step, flag and reset sequence holds the suspect's monitor. Two verdicts
        // for one player therefore cannot both flag on the same buffer. SuspectRecord's own
        // synchronized methods re-enter the same monitor.
        synchronized (suspect) {
            // Rules are read once, so growth, steps and the flag decision for this verdict all use
            // one set of rules.
            apply(suspect, screened.get(), rules.get());
        }
    }

    /**
     * Order: count, answerSeen, steps and alert, reactions, observer, then flag and reset.
     */
    private void apply(SuspectRecord suspect, ScreenedVerdict screened, ScoringRules rules) {
        double probability = screened.probability();
        // an alert-only verdict leaves the buffer as it is
        double buffer = screened.onlyAlert()
                ? suspect.buffer()
                : screened.origin().count(suspect, screened, before ->
                BufferFormula.next(before, probability, rules));
        audience.answerSeen(suspect, screened);
        // Steps fire and latch before the reporting check, so a latch is spent even when no event
        // is sent. Integrity verdicts still reach stepsCrossed but never raise an AlertEvent.
        if (fireSteps(suspect, screened, buffer, rules)
                && reporting.get().reports(screened.probability())
                && !IntegrityVerdict.concerns(screened.model())) {
            reports.alert(new AlertEvent(suspect.id(), suspect.name(), screened.model(),
                    screened.probability(), buffer));
        }
        // Reactions are read once, so bufferMoved and bufferReset go to the same instance.
        BufferReactions currentReactions = reactions.get();
        AnswerMoment moment = new AnswerMoment(suspect, screened, buffer);
        if (!screened.onlyAlert()) {
            currentReactions.bufferMoved(moment);
        }
        currentReactions.answerAccepted(moment);
        // An alert-only verdict never flags, even when the buffer already stands at the flag
        // threshold.
        boolean flagged = !screened.onlyAlert() && rules.flags(buffer);
        // the observer hears the level before it is reset
        checks.checked(new CheckOutcome(
                suspect.id(), suspect.name(), screened, buffer, flagged));
        if (flagged) {
            // The flag runs on a later tick and reads suspect.buffer() there. Its context
            // therefore normally holds the reset value, while CheckOutcome holds the flagging
            // level.
            scheduleFlag(suspect, screened.probability(), screened.origin());
            double reset = rules.resetBuffer();
            // The reset happens even when scheduling failed because the player left.
            suspect.resetBuffer(reset);
            currentReactions.bufferReset(suspect, reset);
        }
    }

    /**
     * Fires the crossed alert steps and tells whether any fired. Steps are
     * fractions of the flag threshold; each one is latched, and a single big
     * jump fires every step it climbed.
     */
    private boolean fireSteps(SuspectRecord suspect, ScreenedVerdict screened, double buffer, ScoringRules rules) {
        double threshold = rules.flagThreshold();
        // A negated comparison, so a NaN threshold also returns here.
        if (!(threshold > 0.0)) {
            // without a flag threshold there is nothing to climb toward
            return false;
        }
        List<AlertStep> crossed = new ArrayList<>();
        for (AlertStep step : steps.steps(rules.stepPercent())) {
            if (suspect.latches().crossed(step.latchName(), buffer, step.threshold(threshold))) {
                crossed.add(step);
            }
        }
        if (crossed.isEmpty()) {
            return false;
        }
        // The audience gets an unmodifiable copy.
        audience.stepsCrossed(suspect, screened, List.copyOf(crossed), buffer);
        return true;
    }

    /**
     * Hands the flag to the player's thread; logs when the player is already
     * gone.
     */
    private void scheduleFlag(SuspectRecord suspect, double probability, VerdictOrigin origin) {
        // When this returns false the flag is dropped; only a warning is logged.
        boolean scheduled = players.runNextTick(suspect.id(),
                () -> flags.process(suspect, probability, origin));
        if (!scheduled) {
            log.warn("[Detection] " + suspect.name()
                    + " left before the flag could be handled");
        }
    }
}
