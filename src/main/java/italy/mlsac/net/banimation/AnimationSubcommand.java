/*
 * Routes /mlsac animation to verb objects. The constructor fills a map of verbs once, and after
 * that the map is only read. execute looks up the first word case-insensitively and hands the
 * remaining words to that verb's run. complete either offers the verb names or hands off to the
 * chosen verb's suggest. With no arguments, execute prints help and adds the test line only when
 * that verb was registered.
 */
package italy.mlsac.net.banimation;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * {@code /mlsac animation}, handing the rest of the line to one of its verbs.
 * {@code test} exists only when a director and a player lookup are given.
 */
public final class AnimationSubcommand implements Subcommand
{
    /** The lines of {@link #execute}'s help, in order, by key. */
    private static final List<String> HELP_KEYS = List.of("help-animation-list", "help-animation-reload");

    private final MessageBook messages;

    /** Insertion order is tab-completion order. */
    private final Map<String, AnimationVerb> verbs = new LinkedHashMap<>();

    public AnimationSubcommand(AnimationLibrary library, Supplier<List<AnimationFile>> sources, MessageBook messages, Logbook log)
    {
        // Passing two nulls leaves out the test verb, so this form registers only list and reload.
        this(library, sources, messages, log, null, null);
    }

    /**
     * The {@code test} verb goes in only when both its {@code director} and
     * {@code players} are given.
     */
    public AnimationSubcommand(AnimationLibrary library, Supplier<List<AnimationFile>> sources, MessageBook messages, Logbook log,
            AnimationDirector director, PlayerLookup players)
    {
        this.messages = messages;
        // Test is put in first so that it leads the completion list when present; one null is
        // enough to leave it out.
        if(director != null && players != null)
            verbs.put("test", new AnimationTrial(library, director, players, messages));
        verbs.put("list", new AnimationCatalogue(library, messages));
        verbs.put("reload", new AnimationRefresh(library, sources, messages, log));
    }

    @Override
    public SubcommandName name()
    {
        return SubcommandName.ANIMATION;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args)
    {
        if(args.isEmpty())
        {
            invoker.send(messages.prefixed("animation-help-title"));
            HELP_KEYS.forEach(key -> invoker.send(messages.text(key)));
            // The test help line depends on the map itself rather than a separate flag, so it
            // shows exactly when the verb exists.
            if(verbs.containsKey("test"))
                invoker.send(messages.prefixedLiteral("&7/mlsac animation test <animation> [player] [kick] &8» &fplay it, no ban (kick: kicked at the hit)"));
            return;
        }

        // The words after the verb are passed as a sublist view, so for "list foo" the verb
        // receives ["foo"]; an unknown verb is echoed back as typed.
        verb(args.get(0))
                .ifPresentOrElse(verb -> verb.run(invoker, args.subList(1, args.size())),
                        () -> invoker.send(messages.prefixed("animation-unknown-verb", TemplateValues.of("{ARGS}", args.get(0)))));
    }

    @Override
    public List<String> complete(CommandActor invoker, List<String> args)
    {
        // With zero or one word, the possibly partial last word is matched against the verb names
        // in insertion order.
        if(args.size() <= 1)
            return Completions.matching(List.copyOf(verbs.keySet()), Completions.last(args));

        return verb(args.get(0))
                .map(verb -> verb.suggest(invoker, args.subList(1, args.size())))
                .orElseGet(List::of);
    }

    private Optional<AnimationVerb> verb(String typed)
    {
        // The map keys are lowercase, so "LIST" and "list" find the same verb; Locale.ROOT keeps
        // the lowering independent of the server's locale.
        return Optional.ofNullable(verbs.get(typed.toLowerCase(Locale.ROOT)));
    }
}
