package italy.mlsac.net.suppression.chain;

import italy.mlsac.net.suppression.plan.StagePlan;

/**
 * One stage of a {@link LadderChain}, with when it turns on.
 *
 * @param position the one-based position within the chain
 * @param total the number of stages in the chain
 * @param startAt the time the stage turns on at
 * @param plan the compiled plan the stage runs
 */
public record ChainStage(int position, int total, long startAt, StagePlan plan) {
}
