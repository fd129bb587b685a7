package italy.mlsac.net.suppression.server;

import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.List;

/** The suppression-engine ledger: buffer triggers and escalation stages. */
public interface SuppressionLedger {

    /**
     * A buffer triggered at a percent.
     * @param percent the triggering percent
     * @param punishments the actions taken against the suspect
     */
    void bufferTriggered(TriggerContext suspect, int percent, List<String> punishments);

    /**
     * An escalation stage ran.
     * @param stage the stage that ran
     * @param punishments the actions the stage took
     */
    void stageRan(TriggerContext suspect, int stage, List<String> punishments);

    /** A server that keeps no ledger. */
    SuppressionLedger NONE = new SuppressionLedger() {
        // Buffer triggers are discarded with their punishment lists, so nothing is recorded.
        @Override
        public void bufferTriggered(TriggerContext suspect, int percent, List<String> punishments) {
        }

        // Stage runs are discarded too, so this ledger never holds an escalation history.
        @Override
        public void stageRan(TriggerContext suspect, int stage, List<String> punishments) {
        }
    };
}
