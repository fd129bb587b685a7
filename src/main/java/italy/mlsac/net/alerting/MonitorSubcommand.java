/*
 * Routes the monitor command by its first argument: no argument or an older chat spelling flips
 * the invoker's broadcast subscription, the player keyword or its older spelling starts or ends a
 * hotbar watch, and anything else gets the usage text. Watches live in the shared tracking loop,
 * keyed by the viewer's UUID, so one viewer holds at most one. Tab completion suggests only the
 * current keyword and then online names.
 */
package italy.mlsac.net.alerting;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

/**
 * {@code /monitor} — toggles the invoker's monitor-broadcast subscription,
 * or with {@code player <name>} runs the hotbar tracking loop.
 */
public final class MonitorSubcommand implements Subcommand {

    /** Older chat-toggle spellings still accepted, not suggested. */
    static final List<String> OLDER_CHAT_MODES = List.of("chat");
    /** Older player-loop spelling still accepted, not suggested. */
    static final List<String> OLDER_PLAYER_MODES = List.of("prob");
    /** The player-loop mode keyword. */
    static final String PLAYER_MODE = "player";

    private final SubscriberSet monitors;
    private final ProbTracking tracking;
    private final PlayerLookup players;
    private final MessageBook messages;

    public MonitorSubcommand(SubscriberSet monitors, ProbTracking tracking, PlayerLookup players, MessageBook messages) {
        this.monitors = monitors;
        this.tracking = tracking;
        this.players = players;
        this.messages = messages;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.MONITOR;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        UUID viewer = invoker.actorUuid().orElseThrow();
        // Lowercasing makes "PLAYER" and "Chat" match their modes, while an empty string stands
        // for the bare command.
        String mode = args.isEmpty() ? "" : args.get(0).toLowerCase(Locale.ROOT);
        if (mode.isEmpty() || OLDER_CHAT_MODES.contains(mode)) {
            boolean enabled = monitors.toggle(viewer);
            invoker.send(messages.prefixed(enabled ? "monitor-enabled" : "monitor-disabled"));
            return;
        }
        if (mode.equals(PLAYER_MODE) || OLDER_PLAYER_MODES.contains(mode)) {
            probe(invoker, viewer, args);
            return;
        }
        invoker.send(messages.prefixed("monitor-usage"));
    }

    private void probe(CommandActor invoker, UUID viewer, List<String> args) {
        // A running watch is always stopped first, even when a name follows, so "/monitor player
        // Alex" while watching Steve only stops the old watch; a second command is needed to start
        // the new one.
        if (tracking.stop(viewer)) {
            invoker.send(messages.prefixed("tracking-stopped"));
            return;
        }
        if (args.size() < 2) {
            invoker.send(messages.prefixed("prob-usage"));
            return;
        }
        // The name is matched as a prefix, and the reply names the resolved player rather than the
        // typed text.
        Optional<Target> target = players.byNamePrefix(args.get(1));
        if (target.isEmpty()) {
            invoker.send(messages.prefixed("player-not-found", TemplateValues.of("{PLAYER}", args.get(1))));
            return;
        }
        invoker.send(messages.prefixed("tracking-started", TemplateValues.of("{PLAYER}", target.get().name())));
        tracking.start(viewer, target.get());
    }

    @Override
    public List<String> complete(CommandActor invoker, List<String> args) {
        // Only the current keyword is offered, so "chat" and "prob" work when typed but never
        // appear as suggestions.
        if (args.size() == 1) {
            return Completions.matching(List.of(PLAYER_MODE), args.get(0));
        }
        // Matching ignores case here, as execute does, but "prob" followed by a partial name gets
        // no name suggestions.
        if (args.size() == 2 && args.get(0).equalsIgnoreCase(PLAYER_MODE)) {
            return Completions.matching(players.onlineNames(), args.get(1));
        }
        return List.of();
    }
}
