package italy.mlsac.net.suppression.notice;

import italy.mlsac.net.suppression.plan.ConsoleEcho;
import italy.mlsac.net.suppression.server.SuppressionNotices;
import italy.mlsac.net.suppression.server.SuppressionTexts;

import java.util.List;
import java.util.Optional;

/** Composes and sends staff lines. */
public final class StaffLines {

    private final SuppressionTexts texts;
    private final SuppressionNotices notices;

    public StaffLines(SuppressionTexts texts, SuppressionNotices notices) {
        this.texts = texts;
        this.notices = notices;
    }

    /** The rendered line, or empty when there are no actions or the template is blank. */
    public Optional<String> compose(StaffLineFormat format, List<String> actions) {
        // No actions means no line at all, so staff never see an empty action list.
        if (actions.isEmpty()) {
            return Optional.empty();
        }

        // An override that is present wins even when it is blank. In that case the line is dropped
        // and the bundled text is not used.
        String template = texts.presetOverride(format.key().key())
                .orElseGet(() -> texts.bundled(format.key().key()));
        if (template == null || template.isBlank()) {
            return Optional.empty();
        }

        // Actions are joined with ", ", e.g. [kick, log] becomes "kick, log".
        return Optional.of(new StaffTemplate(texts.prefix(), template)
                .render(format.placeholders(String.join(", ", actions))));
    }

    /** The line reaches the alert subscribers, and the console too when asked. */
    public void send(StaffLineFormat format, List<String> actions, ConsoleEcho echoToConsole) {
        compose(format, actions).ifPresent(line -> {
            // Alert subscribers always get the line. The console gets it only when
            // ECHO_STAFF_LINES is set.
            notices.toAlertSubscribers(line);
            if (echoToConsole == ConsoleEcho.ECHO_STAFF_LINES) {
                notices.toConsole(line);
            }
        });
    }
}
