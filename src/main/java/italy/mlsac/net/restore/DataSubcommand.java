/*
 * Handles the data restore subcommand. execute checks that the feature is on, that the arguments
 * read label, the restore keyword and a player name, and that the name resolves. start then passes
 * the target through RestorePace, taking the per-target in-progress lock first and checking
 * cooldowns second, and releases the lock when a cooldown refuses. On success the restore runs on
 * a background lane, and the reply and lock release happen there. complete offers labels, then the
 * keyword, then online names, matching the positions execute reads.
 */
package italy.mlsac.net.restore;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.CommandLanes;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.detection.RestoreAnswer;
import italy.mlsac.net.detection.RestoreLabel;
import italy.mlsac.net.detection.RestoreRequest;
import italy.mlsac.net.detection.TickRestore;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.BooleanSupplier;

/**
 * {@code data <cheat|legit> restore <player>}: restores a player's
 * buffered ticks under the given label.
 *
 * <p>The restore runs in the background and replies when done.</p>
 */
public final class DataSubcommand implements Subcommand {

    static final String RESTORE = "restore";

    /**
     * Used only for completion; execute parses the label with RestoreLabel.parse rather than
     * checking this list.
     */
    static final List<String> LABELS = List.of("cheat", "legit");

    private final TickRestore restore;
    private final PlayerLookup players;
    private final BooleanSupplier enabled;
    private final RestorePace pace;
    private final CommandLanes lanes;
    private final MessageBook messages;

    public DataSubcommand(
            final TickRestore restore,
            final PlayerLookup players,
            final BooleanSupplier enabled,
            final RestorePace pace,
            final CommandLanes lanes,
            final MessageBook messages) {
        this.restore = restore;
        this.players = players;
        this.enabled = enabled;
        this.pace = pace;
        this.lanes = lanes;
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.DATA;
    }

    @Override
    public void execute(final CommandActor invoker, final List<String> args) {
        // Read through the supplier on each run, so toggling the feature needs no new command
        // object.
        if (!enabled.getAsBoolean()) {
            invoker.send(messages.prefixed("data-restore-disabled"));
            return;
        }

        // Exactly three arguments are required, with the second matched case-insensitively against
        // restore. A wrong count or keyword is handled like an unparsable label, so cheat restore
        // with no player shows the usage.
        final Optional<RestoreLabel> label = args.size() == 3 && args.get(1).equalsIgnoreCase(RESTORE)
            ? RestoreLabel.parse(args.get(0)) : Optional.<RestoreLabel>empty();
        if (label.isEmpty()) {
            invoker.send(messages.prefixed("data-usage"));
            return;
        }

        // The player is matched by name prefix, and the raw argument, not a resolved name, goes
        // into the not-found message.
        final Optional<Target> target = players.byNamePrefix(args.get(2));
        if (target.isEmpty()) {
            invoker.send(
                messages.prefixed("player-not-found", TemplateValues.of("{PLAYER}", args.get(2))));
            return;
        }

        start(invoker, label.get(), target.get());
    }

    private void start(final CommandActor invoker, final RestoreLabel label, final Target target) {
        final TemplateValues values =
            TemplateValues.of("{PLAYER}", target.name())
                .and("{LABEL}", label.spelling());

        // Only one restore per player may be in progress at a time.
        if (!pace.begin(target.id())) {
            invoker.send(messages.prefixed("data-restore-busy", values));
            return;
        }
        // Cooldown per staff member and per target; release the lock when refused.
        final OptionalLong wait = pace.waitSeconds(invoker.name(), target.id());
        // waitSeconds stamps the staff and target times only when it returns empty, so a refusal
        // leaves both cooldowns as they were. The wait is rounded up to whole seconds, e.g. 1,200
        // ms left shows as 2.
        if (wait.isPresent()) {
            pace.end(target.id());
            invoker.send(messages.prefixed(
                "data-restore-cooldown",
                values.and("{SECONDS}", wait.getAsLong())));
            return;
        }

        // Sent before the background work is queued, so the invoker sees it ahead of the result.
        invoker.send(messages.prefixed("data-restore-started", values));

        final RestoreRequest request = new RestoreRequest(target.id(), label, invoker.name());
        lanes.inBackground(() -> {
            // The finally block releases the per-target lock even if the restore or the reply
            // throws, so a failure cannot leave the target permanently busy.
            try {
                lanes.reply(invoker, List.of(answerLine(restore.restore(request), values)));
            } finally {
                pace.end(target.id());
            }
        });
    }

    private String answerLine(final RestoreAnswer answer, final TemplateValues values) {
        // The switch expression has no default arm, so it compiles only while it covers every
        // outcome value.
        return switch (answer.outcome()) {
            case SAVED -> messages.prefixed(
                "data-restore-saved",
                values.and("{TICKS}", answer.ticks())
                    .and("{HITS}", answer.hits())
                    .and("{FOLDER}", answer.folder()));
            case NOTHING_BUFFERED -> messages.prefixed("data-restore-empty", values);
            // DISABLED reuses the message execute sends when the feature is off, with no
            // placeholders.
            case DISABLED -> messages.prefixed("data-restore-disabled");
            case FAILED -> messages.prefixed("data-restore-failed", values);
        };
    }

    @Override
    public List<String> complete(final CommandActor invoker, final List<String> args) {
        // The keyword position accepts any label text, but the player position is offered only
        // once the second argument is restore; any other count gets no suggestions.
        if (args.size() == 1) {
            return Completions.matching(LABELS, args.get(0));
        }
        if (args.size() == 2) {
            return Completions.matching(List.of(RESTORE), args.get(1));
        }
        if (args.size() == 3 && args.get(1).equalsIgnoreCase(RESTORE)) {
            return Completions.matching(players.onlineNames(), args.get(2));
        }
        return List.of();
    }
}
