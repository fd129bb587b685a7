/*
 * The cues to emit on one animation tick, plus whether the animation has ended.
 */
package italy.mlsac.net.banimation;

import java.util.List;

public record TickPlan(List<AnimationCue> cues, boolean finished) {
    public TickPlan {
        cues = List.copyOf(cues);
    }

    /**
     * Drops movement, title, hide and item-drop cues, keeping every other cue and the finished
     * flag.
     */
    TickPlan withoutVictimCues() {
        return new TickPlan(cues.stream().filter(cue -> !(cue instanceof AnimationCue.MovedTo)
                && !(cue instanceof AnimationCue.TitleShown)
                && !(cue instanceof AnimationCue.VictimHidden)
                && !(cue instanceof AnimationCue.ItemDropped)).toList(), finished);
    }

    /**
     * An empty plan that marks the animation as done.
     */
    static TickPlan finishedNow() {
        return new TickPlan(List.of(), true);
    }
}
