package italy.mlsac.net.suppression.chain;

import italy.mlsac.net.suppression.trigger.TriggerContext;

/**
 * A stage that has come due, carried with the context of the verdict it answers,
 * so a stage never separates from whom it targets.
 *
 * @param context the context of the verdict the stage answers
 * @param stage the stage to run
 */
public record DueStage(TriggerContext context, ChainStage stage) {
}
