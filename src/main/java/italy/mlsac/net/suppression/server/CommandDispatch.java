package italy.mlsac.net.suppression.server;

import italy.mlsac.net.suppression.trigger.TriggerContext;

/** Console commands fired from the ladder. */
public interface CommandDispatch {

    /** True when the given ladder text punishes. */
    boolean punishing(String ladderText);

    /** Fire the commands of the given ladder text for a suspect. */
    void run(String ladderText, TriggerContext suspect);

    /** A server that can dispatch nothing. */
    CommandDispatch NONE = new CommandDispatch() {
        @Override
        public boolean punishing(String ladderText) {
            // With no server to dispatch to, no ladder text counts as punishing.
            return false;
        }

        // The commands are dropped silently, and nothing is logged.
        @Override
        public void run(String ladderText, TriggerContext suspect) {
        }
    };
}
