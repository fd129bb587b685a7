/*
 * Holds one suspect's presence clock, effect book and rule latches. Each method that changes them
 * is synchronized, and the ones that change the book or presence end by publishing the book's
 * snapshot to a volatile field, which snapshot reads without a lock. Effect timing uses player
 * time from the presence clock, so effects do not run down while the suspect is offline.
 */
package italy.mlsac.net.suppression.suspect;

import italy.mlsac.net.suppression.effect.EffectBook;
import italy.mlsac.net.suppression.effect.EffectSnapshot;
import italy.mlsac.net.suppression.plan.BufferRulePlan;
import italy.mlsac.net.suppression.plan.SuppressionPlan;
import italy.mlsac.net.suppression.plan.TimedAction;
import italy.mlsac.net.suppression.trigger.RuleLatches;

import java.util.List;

public final class SuspectState {

    private final PresenceClock presence = new PresenceClock();
    private final EffectBook book = new EffectBook();
    private RuleLatches latches;
    private volatile EffectSnapshot published = EffectSnapshot.empty();

    SuspectState(RuleLatches latches) {
        this.latches = latches;
    }

    public EffectSnapshot snapshot() {
        return published;
    }

    public synchronized EffectSnapshot record(TimedAction action, long now) {
        long playerTime = presence.playerTime(now);
        // Pruning first drops effects already ended at this player time, before the new effect
        // starts from it.
        book.pruneEndedBy(playerTime);
        book.add(action.effectFrom(playerTime));
        return publish();
    }

    public synchronized List<BufferRulePlan> evaluate(double buffer, long now,
                                                      SuppressionPlan plan) {
        return latches.evaluate(buffer, presence.playerTime(now), plan);
    }

    public synchronized void rearmBelow(double buffer) {
        latches.rearmBelow(buffer);
    }

    public synchronized List<Integer> firedPercents() {
        return latches.firedPercents();
    }

    synchronized void replaceLatches(RuleLatches fresh) {
        this.latches = fresh;
    }

    public synchronized boolean online() {
        return presence.online();
    }

    synchronized EffectSnapshot leave(long now) {
        presence.leave(now);
        return publish();
    }

    synchronized EffectSnapshot rejoin(long now) {
        presence.rejoin(now);
        // Pruning after rejoin uses the shifted player time, so effects resume where they stood
        // when the suspect left.
        book.pruneEndedBy(presence.playerTime(now));
        return publish();
    }

    synchronized long offlineFor(long now) {
        return presence.offlineFor(now);
    }

    synchronized EffectSnapshot sweep(long now) {
        book.pruneEndedBy(presence.playerTime(now));
        return publish();
    }

    private EffectSnapshot publish() {
        // The offline total is passed so the snapshot can relate player time to the clock time its
        // readers supply.
        published = book.snapshot(presence.timeShift());
        return published;
    }
}
