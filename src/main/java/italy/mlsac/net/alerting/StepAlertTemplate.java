package italy.mlsac.net.alerting;

import italy.mlsac.net.scoring.VerdictOrigin;

/// Whether a rendered alert goes to the staff fan-out or only to the console in debug mode, and so which `alert-format` copy it uses. The two
/// origins are rendered through different formats and only one of them is ever sent to staff.
public enum StepAlertTemplate {

    /**
     * Sent to the alert subscribers with sound, plus a console mirror when the output settings ask
     * for one.
     */
    MODEL_ANSWER("alert-format") {
        @Override
        void deliver(SubscriberBroadcast broadcast, SubscriberSet subscribers, String line) {
            broadcast.alert(subscribers, line);
        }
    },
    /**
     * Ignores the subscriber set; the line appears only on the console in debug mode.
     */
    PACKET_INTEGRITY("alert-format-bad-packets") {
        @Override
        void deliver(SubscriberBroadcast broadcast, SubscriberSet subscribers, String line) {
            broadcast.consoleOnly(line, ConsoleCopy.DEBUG_ONLY);
        }
    };

    /**
     * Key of the message format this template renders through.
     */
    private final String messageKey;

    StepAlertTemplate(String messageKey) {
        this.messageKey = messageKey;
    }

    /// The template an alert is rendered through, chosen by who produced the verdict.
    public static StepAlertTemplate of(VerdictOrigin origin) {
        // No default branch, so a new VerdictOrigin fails to compile until it is mapped here.
        return switch (origin) {
            case MODEL_ANSWER -> MODEL_ANSWER;
            case PACKET_INTEGRITY -> PACKET_INTEGRITY;
        };
    }

    public String messageKey() {
        return messageKey;
    }

    /// Where a rendered line of this template goes.
    abstract void deliver(SubscriberBroadcast broadcast, SubscriberSet subscribers, String line);
}
