package italy.mlsac.net.guard;

import italy.mlsac.net.config.guard.GuardMode;

/** What the gate calls for each command it refuses and for each burst it detects. */
public interface GuardReport {

    /**
     * Called once per refusal; a burst goes to burst instead, never to both.
     */
    void refused(ConsoleOrder order, GuardRefusal refusal, GuardMode mode);

    void burst(String rootKey, int players, int pauseMinutes, GuardMode mode);
}
