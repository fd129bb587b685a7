package italy.mlsac.net.suppression.route;

import italy.mlsac.net.suppression.trigger.FlagEvent;

import java.util.UUID;

/** The inherited plugin's response sequence, seen from the switch. */
public interface LegacyPenaltyLadder {

    /** The ladder a detection's flag fires. */
    void runFlag(FlagEvent flag);

    /** The top rung of the ladder, run for the given suspect. */
    void runTopRung(UUID suspectId, String accountName);
}
