package italy.mlsac.net.suppression.notice;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.server.SuppressionNotices;
import italy.mlsac.net.suppression.trigger.TriggerContext;

import java.util.Optional;

/** Composes and says the trick lines. */
public final class TrickBroadcast {

    private final TrickTextChoice choice;
    private final SuppressionNotices notices;

    public TrickBroadcast(TrickTextChoice choice, SuppressionNotices notices) {
        this.choice = choice;
        this.notices = notices;
    }

    /** The line for this trick, or empty when it has no text. */
    public Optional<String> compose(TrickType type, TrickTuning tuning, TriggerContext context) {
        // Every trick template gets the same values, whichever of them it uses. An empty template
        // means no line.
        return choice.templateFor(type, tuning).map(template -> template.render(new Placeholders()
                .text("PLAYER", context.suspectName())
                .oneDecimal("BUFFER", context.buffer())
                .oneDecimal("DETECTIONS", context.buffer())
                .twoDecimals("PROBABILITY", context.probability())
                .integer("VL", context.vl())));
    }

    /** Composes the line and says it. */
    public void announce(TrickType type, TrickTuning tuning, TriggerContext context) {
        // Says the line each time, with no check for repeats. Use forOneEvent for that.
        compose(type, tuning, context).ifPresent(this::say);
    }

    /** A fresh guard that says each distinct line of one event once. */
    public TrickAnnouncements forOneEvent() {
        return new TrickAnnouncements(this);
    }

    void say(String line) {
        // Trick lines go to staff and ops, not to the alert subscribers that StaffLines uses.
        notices.toStaffAndOps(line);
    }
}
