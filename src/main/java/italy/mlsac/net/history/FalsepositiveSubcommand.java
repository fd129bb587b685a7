/*
 * Implements the falsepositive restore action: execute checks for the restore keyword and a player
 * token, resolves the player by name prefix, passes that player's UUID to the injected exporter,
 * and turns the returned outcome into one message key. Completion follows the same two-argument
 * shape, keyword first and online names second.
 */
package italy.mlsac.net.history;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.detection.LegacyHistoryExport;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Optional;

/**
 * {@code /mlsac falsepositive} — {@code restore <player>} exports the player's buffered
 * history through {@link LegacyHistoryExport} and reports the outcome.
 */
public final class FalsepositiveSubcommand implements Subcommand {

    /** The {@code restore} keyword for the export action. */
    static final String RESTORE = "restore";

    private final LegacyHistoryExport history;
    private final PlayerLookup players;
    private final MessageBook messages;

    /**
     * @param history  the history exporter
     * @param players  resolves an online player name to a {@link Target}
     * @param messages the message book
     */
    public FalsepositiveSubcommand(final LegacyHistoryExport history,
                                   final PlayerLookup players,
                                   final MessageBook messages) {
        this.history = history;
        this.players = players;
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.FALSEPOSITIVE;
    }

    @Override
    public void execute(final CommandActor actor, final List<String> args) {
        // The keyword matches in any case, so Restore also passes; arguments after the player
        // token are ignored.
        if (args.size() < 2 || !args.get(0).equalsIgnoreCase(RESTORE)) {
            actor.send(messages.prefixed("falsepositive-usage"));
            return;
        }

        // Prefix lookup, so a partial name may resolve; on no match the raw token is echoed in the
        // error.
        final Optional<Target> target = players.byNamePrefix(args.get(1));
        if (target.isEmpty()) {
            actor.send(messages.prefixed("player-not-found", TemplateValues.of("{PLAYER}", args.get(1))));
            return;
        }
        // With no default branch, every RestoreResult constant needs a case here, or the switch
        // expression fails to compile.
        final String outcome = switch (history.export(target.get().id())) {
            case SAVED -> "falsepositive-success";
            case NOTHING_STORED -> "falsepositive-no-data";
            case FAILED -> "falsepositive-fail";
        };
        actor.send(messages.prefixed(outcome));
    }

    @Override
    public List<String> complete(final CommandActor actor, final List<String> args) {
        if (args.size() == 1) {
            // The keyword is offered unfiltered, whatever has been typed so far.
            return List.of(RESTORE);
        }
        if (args.size() == 2 && args.get(0).equalsIgnoreCase(RESTORE)) {
            // Names are suggested only once the first argument is the keyword.
            return Completions.matching(players.onlineNames(), args.get(1));
        }
        return List.of();
    }
}
