/*
 * Implements the model subcommand. Given a player name, it reports which model checks that player;
 * given a second argument as well, it changes that player's choice. Players are resolved through
 * PlayerLookup, choices are read and written through MlsacModelSelection, and each reply is built
 * by describe from the returned ModelSelection using keys from ModelChoiceTexts. Tab completion
 * offers online player names for the first argument and model ids for the second.
 */
package italy.mlsac.net.modelchoice;

import italy.mlsac.net.api.MlsacModelSelection;
import italy.mlsac.net.api.ModelChoice;
import italy.mlsac.net.api.ModelSelection;
import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/** Shows and sets which model checks a player. */
public final class ModelSubcommand implements Subcommand {

    /**
     * Holds the ids of every ModelChoice constant in declaration order. It is computed once and
     * used only to complete the second argument.
     */
    private static final List<String> CHOICES = Arrays.stream(ModelChoice.values())
            .map(ModelChoice::id)
            .toList();

    private final PlayerLookup players;
    private final MlsacModelSelection selection;
    private final MessageBook messages;

    public ModelSubcommand(PlayerLookup players, MlsacModelSelection selection,
                           MessageBook messages) {
        this.players = players;
        this.selection = selection;
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.MODEL;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        // The checks run in order: missing name, unknown player, read only, unparsable model, then
        // set. Each early case sends one message and returns.
        if (args.isEmpty()) {
            invoker.send(messages.prefixed(ModelChoiceTexts.USAGE));
            return;
        }
        // The name must match exactly. When it does not, the text as typed is echoed back as
        // {PLAYER}.
        Optional<Target> target = players.byExactName(args.get(0));
        if (target.isEmpty()) {
            invoker.send(messages.prefixed("player-not-found",
                    TemplateValues.of("{PLAYER}", args.get(0))));
            return;
        }
        // A single argument only reads the current selection. When setting, any arguments after
        // the second are ignored.
        if (args.size() == 1) {
            invoker.send(describe(target.get(), selection.get(target.get().id()),
                    ModelChoiceTexts.STATE));
            return;
        }
        Optional<ModelChoice> choice = ModelChoice.parse(args.get(1));
        if (choice.isEmpty()) {
            invoker.send(messages.prefixed(ModelChoiceTexts.UNKNOWN,
                    TemplateValues.of("{MODEL}", args.get(1))));
            return;
        }
        // The reply reflects what set returned, so a request that fell back shows the FALLBACK
        // text instead of SET.
        invoker.send(describe(target.get(),
                selection.set(target.get().id(), choice.get()), ModelChoiceTexts.SET));
    }

    @Override
    public List<String> complete(CommandActor invoker, List<String> args) {
        // Completes the word at position args.size(): online player names for the first word,
        // model ids for the second, and nothing after that.
        if (args.size() == 1) {
            return Completions.matching(players.onlineNames(), args.get(0));
        }
        if (args.size() == 2) {
            return Completions.matching(CHOICES, args.get(1));
        }
        return List.of();
    }

    /**
     * grantedKey is used only when the selection reports no fallback. Otherwise FALLBACK replaces
     * it, and {REASON} is taken from the text under reasonKey of the fallback value.
     */
    private String describe(Target target, ModelSelection current, String grantedKey) {
        TemplateValues values = TemplateValues.of("{PLAYER}", target.name())
                .and("{MODEL}", modelName(current.effective()))
                .and("{REQUESTED}", modelName(current.requested()))
                .and("{AVAILABLE}", availableNames());
        if (current.fallback().isPresent()) {
            return messages.prefixed(ModelChoiceTexts.FALLBACK, values.and("{REASON}",
                    messages.text(ModelChoiceTexts.reasonKey(current.fallback().get()))));
        }
        return messages.prefixed(grantedKey, values);
    }

    private String availableNames() {
        // DEFAULT is left out of the list. If nothing else is available, the joined string is
        // empty and the NOTHING_AVAILABLE word is shown instead. For example, with PRO and MINI
        // available and the English texts, the result is "Pro, Mini".
        String names = selection.available().stream()
                .filter(choice -> choice != ModelChoice.DEFAULT)
                .map(this::modelName)
                .collect(Collectors.joining(", "));
        return names.isEmpty() ? messages.text(ModelChoiceTexts.NOTHING_AVAILABLE) : names;
    }

    /**
     * The names shown come from the message texts, not from the raw ids.
     */
    private String modelName(ModelChoice choice) {
        return messages.text(ModelChoiceTexts.nameKey(choice));
    }
}
