/*
 * Turns accepted answers into legacy responses. answerAccepted captures the suspect and
 * probability and defers evaluate to the player's next tick, dropping it if they went offline.
 * evaluate reads a fresh ResponseRules snapshot each time and walks the reduction stages and troll
 * tricks in ascending bar order, asking each one's named latch on the suspect whether the buffer
 * crossed its bar. A crossed stage offers a timed reduction to DamageReductions. A crossed trick
 * goes through perform, which checks the cooldown, resolves and applies the move, starts the
 * cooldown only when the move applied, and announces it. bufferMoved and bufferReset do nothing
 * here.
 */
package italy.mlsac.net.response;

import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.scoring.AnswerMoment;
import italy.mlsac.net.scoring.BufferReactions;
import italy.mlsac.net.scoring.PlayerThread;
import italy.mlsac.net.scoring.SuspectRecord;
import italy.mlsac.net.text.DisplayNumbers;
import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.text.TemplateValues;

import java.util.Optional;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

/**
 * The {@link ResponseRules legacy} responses, evaluated when an answer is
 * accepted.
 *
 * <p>Each damage-reduction stage and troll trick has a latch on the
 * suspect; a response fires when its latch reports the buffer crossing the
 * response's bar.</p>
 */
public final class LegacyAlertResponses implements BufferReactions {

    /**
     * Read through the supplier on every evaluation, so a reload takes effect on the next accepted
     * answer without rebuilding this object.
     */
    private final Supplier<ResponseRules> rules;
    private final PlayerThread players;
    private final DamageReductions reductions;
    private final TrickCooldowns cooldowns;
    private final TrickHands hands;
    private final TrickAnnouncer announcer;
    private final LegacyColorizer colors;
    private final LongSupplier clock;
    private final Logbook log;

    public LegacyAlertResponses(
            final Supplier<ResponseRules> rules,
            final PlayerThread players,
            final DamageReductions reductions,
            final TrickCooldowns cooldowns,
            final TrickHands hands,
            final TrickAnnouncer announcer,
            final LegacyColorizer colors,
            final LongSupplier clock,
            final Logbook log) {
        this.rules = rules;
        this.players = players;
        this.reductions = reductions;
        this.cooldowns = cooldowns;
        this.hands = hands;
        this.announcer = announcer;
        this.colors = colors;
        this.clock = clock;
        this.log = log;
    }

    @Override
    public void bufferMoved(final AnswerMoment moment) {
    }

    /** An accepted answer, evaluated on the player's next tick while they are online. */
    @Override
    public void answerAccepted(final AnswerMoment moment) {
        // The probability is fixed now, before the deferral, but the buffer is read only when
        // evaluate runs on the later tick, so it may have moved in between.
        final SuspectRecord suspect = moment.suspect();
        final double probability = moment.verdict().probability();
        players.runNextTick(suspect.id(), () -> {
            if (players.online(suspect.id())) {
                evaluate(suspect, probability);
            }
        });
    }

    @Override
    public void bufferReset(final SuspectRecord suspect, final double buffer) {
    }

    /**
     * Fire the responses whose bars the suspect's current buffer has
     * crossed. The probability only fills the {@code {PROBABILITY}}
     * message placeholder.
     */
    public void evaluate(final SuspectRecord suspect, final double probability) {
        final ResponseRules current = rules.get();
        if (!current.enabled()) {
            return;
        }
        final double buffer = suspect.buffer();
        // One clock reading serves every stage and trick in this pass, so all expiries and
        // cooldowns in it share the same now.
        final long now = clock.getAsLong();

        if (current.damageEnabled()) {
            // Stages are tried in ascending bar order, so a single pass can offer several stages;
            // DamageReductions decides which of them stays running.
            for (final ReductionStage stage : current.stages()) {
                // The && short-circuit means an unusable stage never consults its latch.
                if (stage.usable()
                    && suspect.latches().crossed(stage.latchName(), buffer, stage.buffer())) {
                    // Expiry is now plus lastsSeconds in milliseconds, e.g. a 12-second stage at
                    // now 1,000 ends at 13,000; a running reduction is replaced only if this one
                    // is stronger or ends later.
                    reductions.offer(
                        suspect.id(),
                        stage.clampedPercent(),
                        now + stage.lastsSeconds() * 1000L,
                        now);
                }
            }
        }

        if (current.pranksOn()) {
            for (final TrollTrick trick : current.tricks()) {
                if (trick.usable()
                    && suspect.latches().crossed(trick.latchName(), buffer, trick.buffer())) {
                    perform(suspect, trick, buffer, probability, now);
                }
            }
        }
    }

    // ----- internals -----------------------------------------------------

    private void perform(
            final SuspectRecord suspect,
            final TrollTrick trick,
            final double buffer,
            final double probability,
            final long now) {
        // A trick still on its rest does nothing further: it is not resolved, not logged and not
        // announced.
        if (!cooldowns.ready(suspect.id(), trick.type(), now)) {
            return;
        }
        final Optional<TrickMove> move = TrickMove.of(trick.type());
        if (move.isEmpty()) {
            log.warn("[Responses] Unknown troll action type: " + trick.type());
            return;
        }
        // A move that reports it did not apply starts no rest and sends no message.
        if (!move.get().perform(hands, suspect.id(), trick)) {
            return;
        }
        // Rests are keyed by player and action type, not by stanza, so two stanzas of the same
        // type share one rest.
        cooldowns.start(suspect.id(), trick.type(), trick.restSeconds(), now);

        if (!trick.message().isBlank()) {
            // The buffer is shown to one decimal and the probability to two; colorize runs after
            // substitution, so substituted values pass through it too.
            final String buffered = DisplayNumbers.oneDecimal(buffer);
            announcer.toStaffOrOperators(colors.colorize(
                TemplateValues.of("{PLAYER}", suspect.name())
                    .and("{BUFFER}", buffered)
                    // {DETECTIONS} carries the same buffer value
                    .and("{DETECTIONS}", buffered)
                    .and("{PROBABILITY}", DisplayNumbers.twoDecimals(probability))
                    .apply(trick.message())));
        }
    }

    /** Configuration changed: clear reductions and cooldowns. */
    public void configurationChanged() {
        // Reductions and rests started under the old rules are dropped; latches on suspects are
        // not touched here.
        reductions.clear();
        cooldowns.clear();
    }
}
