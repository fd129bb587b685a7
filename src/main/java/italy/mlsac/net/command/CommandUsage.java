package italy.mlsac.net.command;

import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Renders the help menu from the registered verb set, filtered by the caller's permission.
 *
 * <p>Only registered verbs are listed, and a verb that is registered but not permitted
 * stays out of the menu.
 */
public final class CommandUsage {

    private final MessageBook messages;

    public CommandUsage(MessageBook messages) {
        this.messages = messages;
    }

    /**
     * Lines for one caller, in fixed verb order for a stable menu.
     *
     * <p>When no entry is allowed, the header is replaced by a single "no permission" line
     * so the command never answers with silence.
     */
    public List<String> linesFor(CommandActor actor, Set<SubcommandName> available) {
        List<String> allowed = Stream.of(HelpEntry.values())
                .filter(entry -> available.contains(entry.verb) && entry.verb.permits(actor))
                .map(entry -> messages.text(entry.messageKey, TemplateValues.none()))
                .toList();
        // With no permitted entries, the menu is just the one "no-permission" line.
        String opening = messages.prefixed(allowed.isEmpty() ? "no-permission" : "usage-header",
                TemplateValues.none());
        return Stream.concat(Stream.of(opening), allowed.stream()).toList();
    }

    /** One row per help line, in the order the menu lists them; a verb can own several rows. */
    private enum HelpEntry {
        /**
         * Declaration order is the menu order. ANIMATION owns two rows, and DEBUG has none, so
         * DEBUG never appears in help.
         */
        START(SubcommandName.START, "usage-start"),
        STOP(SubcommandName.STOP, "usage-stop"),
        DATASTATUS(SubcommandName.DATASTATUS, "usage-datastatus"),
        ALERTS(SubcommandName.ALERTS, "usage-alerts"),
        MONITOR(SubcommandName.MONITOR, "help-monitor"),
        FLARE(SubcommandName.FLARE, "help-flare"),
        SUSPECTS(SubcommandName.SUSPECTS, "usage-suspects"),
        PUNISH(SubcommandName.PUNISH, "usage-punish"),
        PROFILE(SubcommandName.PROFILE, "usage-profile"),
        RELOAD(SubcommandName.RELOAD, "usage-reload"),
        STATUS(SubcommandName.STATUS, "usage-status"),
        ANIMATION_LIST(SubcommandName.ANIMATION, "help-animation-list"),
        ANIMATION_RELOAD(SubcommandName.ANIMATION, "help-animation-reload"),
        REINSTALL(SubcommandName.REINSTALL, "help-reinstall"),
        DATA(SubcommandName.DATA, "usage-data"),
        MODEL(SubcommandName.MODEL, "usage-model");

        private final SubcommandName verb;
        private final String messageKey;

        HelpEntry(SubcommandName verb, String messageKey) {
            this.verb = verb;
            this.messageKey = messageKey;
        }
    }
}
