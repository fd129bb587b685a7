package italy.mlsac.net.banimation;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.text.MessageBook;
import italy.mlsac.net.text.TemplateValues;

import java.util.List;
import java.util.Optional;

/**
 * {@code /mlsac animation test} — run a ban animation on a player <em>without</em> banning
 * them, so authors can see the sequence as it is played.
 * <p>
 * The {@link AnimationDirector} is handed a harmless {@code say} line as the completion
 * command instead of a real ban, so the preview is safe to run on a real player.
 */
final class AnimationPreview implements AnimationVerb {

    private final AnimationLibrary library;
    private final AnimationDirector director;
    private final PlayerLookup players;
    private final MessageBook messages;

    AnimationPreview(final AnimationLibrary library,
                     final AnimationDirector director,
                     final PlayerLookup players,
                     final MessageBook messages) {
        this.library = library;
        this.director = director;
        this.players = players;
        this.messages = messages;
    }

    @Override
    public void run(final CommandActor actor, final List<String> args) {
        // A player and an animation are both required. Any arguments after the second are ignored.
        if (args.size() < 2) {
            actor.send(messages.prefixed("animation-test-usage"));
            return;
        }

        final String playerToken = args.get(0);
        final String animationToken = args.get(1);
        // Both lookups run before either is checked. If both fail, only the missing player is
        // reported.
        final Optional<Target> target = players.byNamePrefix(playerToken);
        final Optional<AnimationScript> script = library.find(animationToken);

        if (target.isEmpty()) {
            actor.send(messages.prefixed("player-not-found", TemplateValues.of("{PLAYER}", playerToken)));
            return;
        }
        if (script.isEmpty()) {
            actor.send(messages.prefixed("animation-missing",
                    TemplateValues.of("{ANIMATION}", animationToken)));
            actor.send(messages.text("animation-missing-hint"));
            return;
        }

        play(actor, target.get(), script.get());
    }

    @Override
    public List<String> suggest(final CommandActor actor, final List<String> args) {
        // The size includes the token being typed, so position one completes online player names
        // and position two completes animation names. Later positions get no suggestions.
        return switch (args.size()) {
            case 1 -> Completions.matching(players.onlineNames(), args.get(0));
            case 2 -> Completions.matching(library.names(), args.get(1));
            default -> List.of();
        };
    }

    /**
     * Plays the animation for one player without banning them; the completion command is a
     * harmless {@code say} line.
     */
    private void play(final CommandActor actor, final Target target, final AnimationScript script) {
        // The director runs this command when the animation finishes. It is only a say line naming
        // the player and the animation, so the preview bans nobody.
        final String harmless = "say " + target.name() + " finished the " + script.name() + " animation preview";
        final AnimationLaunch result = director.start(target.id(), script, harmless);
        // Any launch result other than STARTED is reported as a failure.
        if (result == AnimationLaunch.STARTED) {
            actor.send(messages.prefixed("animation-test-started",
                    TemplateValues.of("{ANIMATION}", script.name()).and("{PLAYER}", target.name())));
            actor.send(messages.text("animation-test-safe"));
        } else {
            actor.send(messages.prefixed("animation-test-failed"));
        }
    }
}
