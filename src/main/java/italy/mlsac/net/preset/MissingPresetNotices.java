package italy.mlsac.net.preset;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.player.Audience;
import italy.mlsac.net.player.NoticeBoard;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Turns a {@link MissingReason} into the notices a site owner acts on:
 * a warning in the console and a chat message for every admin or operator
 * online. Anyone who connects while the failure stands gets the same
 * message.
 *
 * <p>The failure is remembered rather than re-reported: the same reason is
 * announced only once until {@link #forget()} is called. A reason that does
 * not {@link MissingReason#notifies() notify} is ignored.
 */
public final class MissingPresetNotices {

    /** Delay before a joining player gets the notice. */
    static final long JOIN_DELAY_TICKS = 20;

    private final MessageBook messages;
    private final NoticeBoard notices;
    private final PluginLog log;

    /**
     * Compared by identity in report. Null means nothing is remembered, and greet then sends
     * nothing.
     */
    private volatile MissingReason reported;
    private volatile String presetName = "";

    public MissingPresetNotices(MessageBook messages, NoticeBoard notices, PluginLog log) {
        this.messages = messages;
        this.notices = notices;
        this.log = log;
    }

    /**
     * Warns about the failure and notifies the admins and operators online —
     * once per reason, until the memory is cleared.
     */
    public synchronized void report(MissingReason reason, String configuredName) {
        if (!reason.notifies()) {
            return;
        }
        // A different reason replaces the remembered one and is announced; only a repeat of the
        // same reason stays silent.
        if (reason == reported) {
            return;
        }
        reported = reason;
        presetName = configuredName;

        // Built once, after reported and presetName are set, so the console and the chat show the
        // same text.
        List<String> rawLines = rawLines();
        // The console gets the lines without the prefix and with the formatting stripped.
        rawLines.forEach(line -> log.warn(LogTopic.PRESET, messages.strip(line)));
        notices.broadcast(Audience.ADMIN_OR_OP, chatLines(rawLines));
    }

    /** Nothing is missing any more; the next failure is reported afresh. */
    public synchronized void forget() {
        reported = null;
    }

    /** The failure currently remembered, if any. */
    public Optional<MissingReason> current() {
        return Optional.ofNullable(reported);
    }

    /**
     * Warns a connecting admin or operator while a failure stands, after the
     * join delay.
     */
    public void greet(UUID player) {
        if (reported == null) {
            return;
        }
        notices.sendLater(player, Audience.ADMIN_OR_OP, chatLines(rawLines()), JOIN_DELAY_TICKS);
    }

    /** The message lines without prefix. */
    private List<String> rawLines() {
        List<String> lines = new ArrayList<>();
        // Read once so a concurrent forget cannot turn the reason null halfway through. With
        // nothing remembered the list is empty.
        MissingReason shown = reported;
        if (shown == null) {
            return lines;
        }
        // Only the detail line gets {PRESET} replaced; the headline is used as written. A reason
        // without a detail key yields the headline alone.
        TemplateValues tokens = TemplateValues.of("{PRESET}", presetName);
        lines.add(messages.rawText(MissingReason.HEADLINE_KEY));
        shown.detailKey().ifPresent(key -> lines.add(tokens.apply(messages.rawText(key))));
        return lines;
    }

    /** The message lines with prefix, colorized for chat. */
    private List<String> chatLines(List<String> rawLines) {
        return rawLines.stream()
                .map(line -> messages.colorize(messages.rawPrefix() + line))
                .toList();
    }
}
