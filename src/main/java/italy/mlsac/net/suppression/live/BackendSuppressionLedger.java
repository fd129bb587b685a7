/*
 * Records suppression events by sending them to the backend as suppression reports. Both ledger
 * callbacks go through one helper that copies the suspect's id, name, probability and buffer from
 * the trigger context and tags the report with its trigger kind.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.backend.BackendGateway;
import italy.mlsac.net.backend.request.SuppressionReport;
import italy.mlsac.net.suppression.server.SuppressionLedger;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.List;

public record BackendSuppressionLedger(BackendGateway backend) implements SuppressionLedger {

    @Override
    public void bufferTriggered(TriggerContext context, int percent, List<String> actions) {
        report(context, SuppressionReport.Trigger.BUFFER, percent, actions);
    }

    @Override
    public void stageRan(TriggerContext context, int stage, List<String> actions) {
        report(context, SuppressionReport.Trigger.STAGE, stage, actions);
    }

    /**
     * The level value carries the buffer percent for BUFFER reports and the stage number for STAGE
     * reports, so a reader must interpret it by the trigger field.
     */
    private void report(TriggerContext context, SuppressionReport.Trigger trigger,
                        int level, List<String> actions) {
        backend.sendSuppressionNotice(new SuppressionReport(context.suspectId(), context.suspectName(),
                context.probability(), context.buffer(), trigger, level, actions));
    }
}
