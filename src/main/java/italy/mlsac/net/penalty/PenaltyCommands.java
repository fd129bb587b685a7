/*
 * Contract for running a flagged player's ladder commands for one stage and for telling whether a
 * single ladder command counts as punishing.
 */
package italy.mlsac.net.penalty;

import italy.mlsac.net.detection.PlayerFlagged;

import java.util.List;

public interface PenaltyCommands {

  /**
   * No-op implementation: it never runs anything and treats no command as punishing.
   */
  PenaltyCommands NONE = new PenaltyCommands() {
    @Override
    public StageCommandOutcome runStage(PlayerFlagged flag, List<String> ladderCommands) {
      return StageCommandOutcome.NOTHING_TO_RUN;
    }

    @Override
    public boolean punishing(String ladderCommand) {
      return false;
    }
  };

  StageCommandOutcome runStage(PlayerFlagged flag, List<String> ladderCommands);

  boolean punishing(String ladderCommand);
}
