/*
 * Handles the punish subcommand by resolving the first argument to a player by exact name and then
 * checking the evidence source for anything on record. Without evidence, it asks for a second
 * argument of confirm before calling the maximum punishment. Tab completion offers online player
 * names for the first argument and the confirm word for the second.
 */
package italy.mlsac.net.punishment;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.command.Subcommand;
import italy.mlsac.net.command.SubcommandName;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.logbook.Logbook;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * {@code /mlsac punish <player>}: runs the maximum punishment for a player.
 *
 * <p>If the plugin has nothing on record for the player, the command refuses until the name is
 * given again with a trailing {@code confirm}, so a misspelled name does not punish anyone.
 */
public final class PunishSubcommand implements Subcommand {
    /**
     * Matched case-insensitively as the second argument, so confirm, CONFIRM and Confirm all
     * count.
     */
    static final String CONFIRM = "confirm";

    private final PlayerLookup players;
    private final PunishEvidence evidence;
    private final MaximumPunishment maximum;
    private final MessageBook messages;
    private final Logbook log;

    public PunishSubcommand(PlayerLookup players, PunishEvidence evidence,
                            MaximumPunishment maximum, MessageBook messages, Logbook log) {
        this.players = players;
        this.evidence = evidence;
        this.maximum = maximum;
        this.messages = messages;
        this.log = log;
    }

    @Override
    public SubcommandName name() {
        return SubcommandName.PUNISH;
    }

    @Override
    public void execute(CommandActor invoker, List<String> args) {
        if (args.isEmpty()) {
            invoker.send(messages.prefixed("usage-punish"));
            return;
        }
        // An unknown name stops here, before any evidence check, and the message repeats the name
        // as typed.
        Optional<Target> target = players.byExactName(args.get(0));
        if (target.isEmpty()) {
            invoker.send(messages.prefixed("player-not-found",
                    TemplateValues.of("{PLAYER}", args.get(0))));
            return;
        }
        // From here on, the resolved target's name, not the typed argument, fills {PLAYER}.
        TemplateValues name = TemplateValues.of("{PLAYER}", target.get().name());

        // Arguments past the second are ignored, so "Steve confirm extra" still counts as
        // confirmed.
        boolean confirmed = args.size() >= 2 && args.get(1).equalsIgnoreCase(CONFIRM);
        // Recorded evidence alone is enough to proceed. With nothing on record and no confirm, the
        // command refuses and logs the refusal.
        if (!evidence.exists(target.get().id()) && !confirmed) {
            invoker.send(messages.prefixed("punish-no-evidence", name));
            invoker.send(messages.text("punish-confirm-hint", name));
            log.info("Max punishment of " + target.get().name() + " asked by " + invoker.name()
                    + " was not run: nothing on record and no confirm given");
            return;
        }

        log.info("Max punishment of " + target.get().name() + " asked by " + invoker.name()
                + ": running the highest rung");
        // An empty result means no rung ran, and the invoker gets punish-no-action instead of the
        // success message.
        Optional<Integer> level = maximum.punish(target.get().id(), target.get().name());
        invoker.send(level.isPresent()
                ? messages.prefixed("punish-success", name.and("{ACTION}", "Max VL"))
                : messages.prefixed("punish-no-action"));
    }

    @Override
    public List<String> complete(CommandActor invoker, List<String> args) {
        // One argument completes player names, two completes the confirm word, and any other count
        // completes nothing.
        if (args.size() == 1) {
            return Completions.matching(players.onlineNames(), args.get(0));
        }
        if (args.size() == 2) {
            return Completions.matching(List.of(CONFIRM), args.get(1));
        }
        return List.of();
    }

    /**
     * What the plugin holds on a player.
     */
    public interface PunishEvidence {

        int offenceLevel(UUID player);

        double buffer(UUID player);

        int highProbabilityCount(UUID player);

        /**
         * Any one positive value counts as a record. For example, offence level 0, buffer 0.0 and
         * count 0 mean nothing exists.
         */
        default boolean exists(UUID player) {
            return offenceLevel(player) > 0
                    || buffer(player) > 0.0
                    || highProbabilityCount(player) > 0;
        }
    }
}
