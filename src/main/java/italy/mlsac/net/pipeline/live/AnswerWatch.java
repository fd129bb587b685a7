package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.backend.PredictOutcome;

/**
 * Callback for one remote inference request: notified of the verdict
 * and of the final outcome.
 */
interface AnswerWatch {

    /**
     * A watch that ignores every callback.
     */
    AnswerWatch IGNORED = new AnswerWatch() {
        // Both callbacks do nothing, so this single stateless instance can be shared by every
        // caller that wants no notification.
        @Override
        public void verdict(String model) {}

        @Override
        public void settled(PredictOutcome outcome) {}
    };

    /**
     * Called with the name of the model that answered.
     *
     * @param model the name of the model that answered
     */
    void verdict(String model);

    /**
     * Called once the request has settled.
     *
     * @param outcome the outcome of the request
     */
    void settled(PredictOutcome outcome);
}
