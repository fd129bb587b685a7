package italy.mlsac.net.banimation;

import italy.mlsac.net.command.CommandActor;
import italy.mlsac.net.commands.Completions;
import italy.mlsac.net.commands.PlayerLookup;
import italy.mlsac.net.commands.Target;
import italy.mlsac.net.text.MessageBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * {@code /mlsac animation test <animation> [player] [kick]}, playing a script
 * on one player without any ban. The script is played through
 * {@link #harmless}, and only with {@code kick} does the director get a
 * command: kicking the target with {@link #KICK_REASON}.
 */
final class AnimationTrial implements AnimationVerb
{
    /** The trailing word that makes the test kick its target. */
    static final String KICK = "kick";

    /** The reason given with the test kick. */
    static final String KICK_REASON = "MLSAC";

    private final AnimationLibrary library;
    private final AnimationDirector director;
    private final PlayerLookup players;
    private final MessageBook messages;

    AnimationTrial(AnimationLibrary library, AnimationDirector director, PlayerLookup players, MessageBook messages)
    {
        this.library = library;
        this.director = director;
        this.players = players;
        this.messages = messages;
    }

    @Override
    public void run(CommandActor invoker, List<String> rest)
    {
        if(rest.isEmpty())
        {
            invoker.send(messages.prefixedLiteral("&7Usage: &f/mlsac animation test <animation> [player] [kick]"));
            return;
        }

        /* A trailing "kick" is the flag, taken off before the names are read:
           otherwise "test classic kick" would go looking for a player called kick. */
        boolean kick = rest.size() > 1 && KICK.equalsIgnoreCase(rest.get(rest.size() - 1));
        // Only a word after the animation name counts as the flag, so "test kick" looks up an
        // animation called kick.
        if(kick)
            rest = rest.subList(0, rest.size() - 1);

        /* The animation is checked before the player. */
        Optional<AnimationScript> script = library.find(rest.get(0));
        if(script.isEmpty())
        {
            invoker.send(messages.prefixedLiteral("&cNo animation is called &f" + rest.get(0) + "&c, see &f/mlsac animation list"));
            return;
        }

        // A second word finds an online player by name prefix. Without one the invoker is the
        // target, which needs an actor UUID, so the console gets the usage hint.
        Optional<Target> subject = rest.size() > 1
                ? players.byNamePrefix(rest.get(1))
                : invoker.actorUuid().map(id -> new Target(id, invoker.name()));
        if(subject.isEmpty())
        {
            invoker.send(messages.prefixedLiteral(rest.size() > 1
                    ? "&cPlayer &f" + rest.get(1) + " &cis not online"
                    : "&7From the console name a player: &f/mlsac animation test <animation> <player>"));
            return;
        }

        // Without kick the command is empty. With it, a target named Bob gives "kick Bob MLSAC".
        AnimationLaunch launched = director.start(subject.get().id(), harmless(script.get()),
                kick ? "kick " + subject.get().name() + " " + KICK_REASON : "");

        // Any result other than the two named ones is reported as the player not being online.
        invoker.send(messages.prefixedLiteral(switch(launched)
        {
            case STARTED -> "&aPlaying &f" + script.get().name() + " &aon &f" + subject.get().name()
                    + (kick ? " &7(test, kicked at the hit)" : " &7(test, nobody is punished)");
            case ALREADY_ANIMATING -> "&e" + subject.get().name() + " &eis already in an animation";
            default -> "&c" + subject.get().name() + " &cis not online";
        }));
    }

    @Override
    public List<String> suggest(CommandActor invoker, List<String> rest)
    {
        // The first word after test is the animation name.
        if(rest.size() <= 1)
            return Completions.matching(library.names(), Completions.last(rest));

        // The second word may be a player or the flag.
        if(rest.size() == 2)
        {
            /* The kick flag is offered beside the player names. */
            List<String> options = new ArrayList<>(players.onlineNames());
            options.add(KICK);
            return Completions.matching(options, rest.get(1));
        }

        // A third word can only be the flag.
        if(rest.size() == 3)
            return Completions.matching(List.of(KICK), rest.get(2));

        return List.of();
    }

    /**
     * Copies the script with stripping the player turned off; every other
     * field is carried over unchanged.
     */
    private static AnimationScript harmless(AnimationScript script)
    {
        // The fifth argument is the strip flag, in the order ScriptReader.read uses. A reordered
        // constructor would silently switch off a different field.
        return new AnimationScript(script.name(), script.lengthTicks(), script.holdVictimStill(),
                script.lightningAtEnd(),
                false,
                script.dropEveryTicks(), script.levitationAmplifier(), script.levitates(),
                script.movement(), script.actor(), script.playsInstead(),
                script.punishAtTick(),
                script.stages());
    }
}
