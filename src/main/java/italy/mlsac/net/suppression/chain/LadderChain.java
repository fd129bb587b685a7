package italy.mlsac.net.suppression.chain;

import italy.mlsac.net.suppression.plan.LadderStep;
import italy.mlsac.net.suppression.plan.StagePlan;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * One judgment packed into an ordered, multi-stage ladder for one suspect:
 * every stage pre-assigned a start, fire order the stage order, each stage
 * starting when the one before it has lasted out.
 */
public final class LadderChain {

    private final TriggerContext context;
    private final List<ChainStage> stages;
    /**
     * Index of the first stage not yet taken. It only moves forward and equals the stage count
     * once the chain is finished or dropped.
     */
    private int next;

    private LadderChain(final TriggerContext context, final List<ChainStage> stages) {
        this.context = context;
        this.stages = stages;
    }

    /**
     * Packs a resolved step into a chain for one suspect beginning at a time. The
     * starts are fixed here, each stage following the last, so dispatch later
     * only walks them in order as they come due.
     *
     * @param context the context of the verdict the chain answers
     * @param step the matched step to pack
     * @param beganAt the time the chain is entered at
     * @return the packed chain
     */
    public static LadderChain start(final TriggerContext context, final LadderStep step, final long beganAt) {
        final List<StagePlan> plans = step.stages();
        final List<ChainStage> stages = new ArrayList<>(plans.size());
        // Starts accumulate. With beganAt 1000 and stages lasting 500, 2000 and 300, the stages
        // start at 1000, 1500 and 3500.
        long offset = beganAt;
        for (int i = 0; i < plans.size(); i++) {
            final StagePlan plan = plans.get(i);
            stages.add(new ChainStage(i + 1, plans.size(), offset, plan));
            offset += plan.lastsMillis();
        }
        // The copy is unmodifiable. A step with no stages yields a chain that is finished from the
        // start.
        return new LadderChain(context, List.copyOf(stages));
    }

    /** @return the context of the verdict the chain answers */
    public TriggerContext context() {
        return context;
    }

    /** @return the packed stages, in fire order, each with its start */
    public List<ChainStage> stages() {
        return stages;
    }

    /**
     * Takes every stage whose start has come up to {@code now}, in order, and
     * advances past them, so no stage is taken twice.
     *
     * @param now the current time
     * @return the stages newly due, in fire order
     */
    List<DueStage> takeDue(final long now) {
        final List<DueStage> due = new ArrayList<>();
        // Taking stops at the first stage not yet due, so a stage is never taken ahead of an
        // earlier one.
        while (this.next < this.stages.size() && this.stages.get(this.next).startAt() <= now) {
            due.add(new DueStage(this.context, this.stages.get(this.next)));
            this.next++;
        }
        return due;
    }

    /** Whether every stage has been taken. */
    boolean finished() {
        return this.next >= this.stages.size();
    }

    /**
     * Every command in the stages not yet taken.
     *
     * @return the unfired command count
     */
    int pendingCommands() {
        int total = 0;
        // Counting starts at next, so taken and dropped stages add nothing.
        for (int i = this.next; i < this.stages.size(); i++) {
            total += this.stages.get(i).plan().commands().size();
        }
        return total;
    }

    /** Drops the stages not yet taken. */
    void dropPending() {
        // Moving next to the end finishes the chain without firing the rest.
        this.next = this.stages.size();
    }
}
