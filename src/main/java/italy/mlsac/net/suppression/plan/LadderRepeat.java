package italy.mlsac.net.suppression.plan;

/** Past the last numbered flag: repeat the top step, or stay quiet. */
public enum LadderRepeat {
    REPEAT_LAST,
    STOP_AFTER_LAST;

    /** Turns the repeat-last opt-in into a ladder rule. */
    public static LadderRepeat fromSwitch(boolean repeatLast) {
        // False means flags past the last step trigger nothing.
        return repeatLast ? REPEAT_LAST : STOP_AFTER_LAST;
    }
}
