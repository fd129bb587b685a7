package italy.mlsac.net.command;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Resolves and runs command input against registered {@link Subcommand verbs} and answers
 * tab completion, all as pure logic with no platform type in sight.
 *
 * <p>Who may run a verb, who may see it in help, and who may tab-complete it is decided
 * here, so it can be exercised without a server. A platform bootstrap contributes verbs
 * and relays output.
 */
public final class CommandRouter {

    /**
     * EnumMap is not thread-safe, so every access goes through the synchronized methods below.
     */
    private final Map<SubcommandName, Subcommand> verbs = new EnumMap<>(SubcommandName.class);
    private final MessageBook messages;
    private final CommandUsage usage;
    private final PluginLog log;

    public CommandRouter(MessageBook messages, PluginLog log) {
        this.messages = messages;
        this.log = log;
        this.usage = new CommandUsage(messages);
    }

    /** Registers (or replaces) the verb for its {@link Subcommand#name()}. */
    public synchronized void register(Subcommand subcommand) {
        // A later registration for the same name replaces the earlier one.
        verbs.put(subcommand.name(), subcommand);
    }

    /** Registers each verb in order. */
    public synchronized void registerAll(List<Subcommand> subcommands) {
        subcommands.forEach(this::register);
    }

    /**
     * Runs the verb named by the first element, or prints help when there is none.
     *
     * <p>An unknown verb name is echoed back in the unknown-command message, followed by help.
     */
    public void dispatch(CommandActor actor, List<String> args) {
        if (args.isEmpty()) {
            showHelp(actor);
            return;
        }
        String typed = args.get(0);
        // Case does not matter here, since parse upper-cases its input anyway.
        Optional<Subcommand> verb = resolve(typed.toLowerCase(Locale.ROOT));
        verb.ifPresentOrElse(found -> admit(actor, found, rest(args)), () -> {
            // The unknown name is echoed with its original casing.
            actor.send(messages.prefixed("unknown-command", TemplateValues.of("{ARGS}", typed)));
            showHelp(actor);
        });
    }

    /**
     * Suggestions for the given partial input.
     *
     * <p>Once a verb name and further arguments are present, the permitted verb supplies the
     * suggestions. Otherwise verb names are matched by plain prefix, case-insensitively.
     */
    public List<String> complete(CommandActor actor, List<String> args) {
        if (args.size() > 1) {
            // The verb must be permitted for its own suggestions to be offered. The player-only
            // gate is not applied to completion.
            return resolve(args.get(0))
                    .filter(verb -> verb.name().permits(actor))
                    .map(verb -> verb.complete(actor, rest(args)))
                    .orElse(List.of());
        }
        // Empty input matches every permitted spelling, because every string starts with "".
        String typed = args.isEmpty() ? "" : args.get(0).toLowerCase(Locale.ROOT);
        // Every spelling of each permitted verb, aliases included.
        return registered().stream()
                .filter(name -> name.permits(actor))
                .flatMap(name -> name.typedNames().stream())
                .filter(id -> id.startsWith(typed))
                .toList();
    }

    /** Applies the admission gate, then runs the verb, logging any runtime failure. */
    private void admit(CommandActor actor, Subcommand verb, List<String> arguments) {
        // Permission and player-only checks happen here, so Subcommand.execute need not repeat
        // them.
        Optional<String> refusal = VerbGate.refusal(verb.name(), actor);
        if (refusal.isPresent()) {
            actor.send(messages.prefixed(refusal.get(), TemplateValues.none()));
            return;
        }
        try {
            verb.execute(actor, arguments);
        } catch (RuntimeException failure) {
            log.error(LogTopic.COMMANDS, "Subcommand '" + verb.name().id() + "' threw " + failure, failure);
        }
    }

    private void showHelp(CommandActor actor) {
        usage.linesFor(actor, registered()).forEach(actor::send);
    }

    private static List<String> rest(List<String> args) {
        // The copy detaches the arguments from the caller's list. List.copyOf throws
        // NullPointerException on a null element.
        return List.copyOf(args.subList(1, args.size()));
    }

    /** Undeclared or unregistered names resolve to empty. */
    private Optional<Subcommand> resolve(String typed) {
        // A name declared in SubcommandName but never registered also resolves to empty.
        return SubcommandName.parse(typed).flatMap(name -> Optional.ofNullable(lookup(name)));
    }

    private synchronized Set<SubcommandName> registered() {
        // A copy lets callers iterate outside the lock. The empty branch is needed because
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection that is not an
        // EnumSet.
        return verbs.isEmpty() ? EnumSet.noneOf(SubcommandName.class) : EnumSet.copyOf(verbs.keySet());
    }

    private synchronized Subcommand lookup(SubcommandName name) {
        return verbs.get(name);
    }
}
