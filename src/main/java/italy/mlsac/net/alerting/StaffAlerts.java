/*
 * Receives detection and integrity events, renders each through AlertTexts and routes it through
 * SubscriberBroadcast to the alert subscribers, the monitor subscribers or the console. The
 * verdict origin is checked first: origins not visible in game never reach monitor subscribers,
 * and step alerts take their delivery route from the StepAlertTemplate chosen for the origin.
 * Bad-packet reports skip that check and always go out as full alerts.
 */
package italy.mlsac.net.alerting;

import italy.mlsac.net.detection.BadPacketKind;
import italy.mlsac.net.integrity.IntegrityAudience;
import italy.mlsac.net.scoring.AlertStep;
import italy.mlsac.net.scoring.DetectionAudience;
import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.ScreenedVerdict;
import italy.mlsac.net.scoring.SuspectRecord;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/// Turns something the backend said into words and hands them to the people who need to see them. It reads the [VerdictOrigin] to decide
/// between showing an alert and staying silent, and to pick the copy to use.
public final class StaffAlerts implements DetectionAudience, IntegrityAudience {

    private final SubscriberSet alertSubscribers;
    private final SubscriberSet monitorSubscribers;
    private final AlertTexts texts;
    private final SubscriberBroadcast broadcast;

    public StaffAlerts(
            SubscriberSet alertSubscribers,
            SubscriberSet monitorSubscribers,
            AlertTexts texts,
            SubscriberBroadcast broadcast
    ) {
        this.alertSubscribers = alertSubscribers;
        this.monitorSubscribers = monitorSubscribers;
        this.texts = texts;
        this.broadcast = broadcast;
    }

    @Override
    public void answerSeen(SuspectRecord suspect, ScreenedVerdict screened) {
        if (!screened.origin().visibleInGame()) return;
        // Returning here also skips rendering the monitor line when nobody would receive it.
        if (monitorSubscribers.isEmpty()) return;
        broadcast.quietly(monitorSubscribers, texts.monitorLine(screened.displayName(), suspect.name(), screened.probability()));
    }

    @Override
    public void stepsCrossed(SuspectRecord suspect, ScreenedVerdict screened, List<AlertStep> steps, double buffer) {
        StepAlertTemplate template = StepAlertTemplate.of(screened.origin());
        // The linked set drops repeated rendered text while keeping step order, so if two crossed
        // steps render to the same line it is delivered once.
        Set<String> distinctLines = new LinkedHashSet<>();
        for (AlertStep step : steps) {
            distinctLines.add(texts.stepAlert(
                    template,
                    suspect.name(),
                    screened.probability(),
                    buffer,
                    screened.displayName(),
                    step.percent()
            ));
        }
        // MODEL_ANSWER lines go to alert subscribers with sound; PACKET_INTEGRITY lines only reach
        // the console when debug output is on.
        distinctLines.forEach(line -> template.deliver(broadcast, alertSubscribers, line));
    }

    @Override
    public void badPackets(String playerNick, BadPacketKind kind, int count, int windowSeconds) {
        broadcast.alert(alertSubscribers, texts.badPackets(playerNick, kind, count, windowSeconds));
    }

    @Override
    public void flagRaised(FlagContext context) {
        String line = texts.flagAlert(context.playerNick(), context.probability(), context.buffer(), context.offenceLevel());
        if (!context.origin().visibleInGame()) {
            // An origin hidden in game still leaves a console record every time, but no subscriber
            // sees it.
            broadcast.consoleOnly(line, ConsoleCopy.ALWAYS);
            return;
        }
        broadcast.alert(alertSubscribers, line);
        // The monitor copy is sent without sound or console mirror and uses the literal "Unknown"
        // as its display name.
        broadcast.quietly(monitorSubscribers, texts.monitorLine("Unknown", context.playerNick(), context.probability()));
    }
}
