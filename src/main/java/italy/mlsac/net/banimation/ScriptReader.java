/*
 * Builds an AnimationScript from one parsed yaml map, reading every setting through ScriptNode
 * defaults and checking particle, sound and actor names against the EffectRegistry. read first
 * derives the script name from the file name. It then either returns an empty script pointing at a
 * fallback animation, when the actor cannot be shown, or reads the top-level settings and each
 * stage. Each stage is assembled from particle, sound, trail, title and actorCue, and titles and
 * trails are read only when the extras are on or an actor is present. Unknown names are logged and
 * then replaced by a default or dropped, so reading does not fail on bad content.
 */
package italy.mlsac.net.banimation;

import italy.mlsac.net.logbook.Logbook;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Turns an {@code animations/*.yml} into an {@link AnimationScript}. Unknown
 * particles, sounds, actors, actions and poses are logged and replaced or
 * skipped.
 */
public final class ScriptReader
{
    /** The sound used when none is given or the given one is unknown. */
    static final String DEFAULT_SOUND = "ENTITY_EXPERIENCE_ORB_PICKUP";

    /** Distance from the player, where {@code distanceBehind} is absent or not a number. */
    static final double DEFAULT_DISTANCE_BEHIND = 2.5;

    private final ParticleNames particles;
    private final EffectRegistry registry;
    private final StageExtras extras;
    private final Logbook log;

    public ScriptReader(ParticleNames particles, EffectRegistry registry, StageExtras extras, Logbook log)
    {
        this.particles = particles;
        this.registry = registry;
        this.extras = extras;
        this.log = log;
    }

    public AnimationScript read(String fileName, Map<?, ?> raw)
    {
        ScriptNode yaml = new ScriptNode(raw);
        // The name is lowercased with only a trailing .yml removed: "Classic_Ban.yml" becomes
        // "classic_ban", and "a.yml.yml" becomes "a.yml".
        String name = fileName.toLowerCase(Locale.ROOT).replaceFirst("\\.yml$", "");

        // A missing stages key only warns; the script is still built, with an empty stage list.
        if(!yaml.has("stages"))
            log.warn("[Animation] " + fileName + " has no stages");

        /* A script whose actor cannot be shown on this server becomes an empty
           script that plays its fallback animation instead. */
        Optional<ScriptNode> actorYaml = yaml.child("actor");
        Optional<ActorSpec> actor = actorYaml.flatMap(node -> actor(fileName, node));
        // Two cases reach the fallback: the actor block names an unknown type, or the server
        // cannot show its kind. A script with no actor block skips this branch.
        if(actorYaml.isPresent() && actor.filter(spec -> registry.hasActor(spec.kind())).isEmpty())
        {
            // The fallback defaults to classic_ban and is lowercased just as the script name is.
            String fallback = yaml.text("fallbackAnimation", "classic_ban").toLowerCase(Locale.ROOT);
            log.info("[Animation] " + name + " cannot be shown on this server, " + fallback + " plays instead");
            // Only the name, length and fallback carry meaning here: every flag is false, there is
            // no movement, actor or stage, and the playsInstead slot holds the fallback name.
            return new AnimationScript(name, yaml.integer("totalTicks", 80), false, false, false,
                    1, -1, false, Optional.empty(), Optional.empty(), Optional.of(fallback),
                    0, List.of());
        }

        /* Titles and particle trails are read only with the extras or an actor. */
        boolean extended = extras.reads() || actor.isPresent();
        // The arguments are positional and must follow the AnimationScript field order; for
        // example, a punishAtTick of -7 ends up as 0.
        return new AnimationScript(name,
                yaml.integer("totalTicks", 80),
                yaml.flag("freezePlayer", true),
                yaml.flag("strikeLightningAtEnd", true),
                yaml.flag("stripPlayer", false),
                yaml.integer("itemDropIntervalTicks", 5),
                yaml.integer("customLevitationAmplifier", -1),
                yaml.flag("levitatePlayer", true),
                yaml.child("movement").map(ScriptReader::movement),
                actor, Optional.empty(),
                /* A negative tick is read as 0. */
                Math.max(0, yaml.integer("punishAtTick", 0)),
                yaml.children("stages").stream()
                        .map(stage -> stage(stage, extended))
                        .toList());
    }

    /**
     * Reads the actor block; an unknown type is logged and gives nothing.
     */
    private Optional<ActorSpec> actor(String fileName, ScriptNode yaml)
    {
        // A missing type is read as the empty string before it is looked up, so the warning then
        // shows ''.
        String name = yaml.text("type", "");
        Optional<ActorKind> kind = ActorKind.named(name);
        if(kind.isEmpty())
            log.warn("[Animation] " + fileName + " has an unknown actor type '" + name + "'");
        return kind.map(known -> new ActorSpec(known,
                yaml.decimal("distanceBehind", DEFAULT_DISTANCE_BEHIND),
                yaml.decimal("height", 0.0),
                yaml.flag("instantUnderCover", true)));
    }

    private static MovementPath movement(ScriptNode yaml)
    {
        // Both ticks default to 0, which gives a range of no length, so target jumps straight to
        // the full offset at tick 0 even when smooth is on.
        return new MovementPath(
                yaml.integer("startTick", 0),
                yaml.integer("endTick", 0),
                yaml.decimal("offsetX", 0),
                yaml.decimal("offsetY", 0),
                yaml.decimal("offsetZ", 0),
                /* Smooth by default; without it the offset is a single jump. */
                yaml.flag("smooth", true));
    }

    private ScriptStage stage(ScriptNode yaml, boolean extended)
    {
        // Without extended reading, any titles and particleTrail keys in the yaml are ignored,
        // with no warning.
        List<TitleCue> titles = extended
                ? yaml.children("titles").stream().map(ScriptReader::title).toList()
                : List.of();
        Optional<ParticleTrail> trail = extended
                ? yaml.child("particleTrail").map(this::trail)
                : Optional.empty();

        // Actor cues with an unknown action are dropped through flatMap over the Optional, so the
        // list holds only the readable cues, in file order.
        return new ScriptStage(
                yaml.text("name", "Unnamed Stage"),
                yaml.integer("startTick", 0),
                yaml.integer("endTick", 0),
                yaml.children("particles").stream().map(this::particle).toList(),
                yaml.children("sounds").stream().map(this::sound).toList(),
                titles,
                yaml.integers("lightningTicks"),
                trail,
                yaml.children("actor").stream()
                        .flatMap(cue -> actorCue(cue).stream())
                        .toList());
    }

    /**
     * Reads one actor cue; an unknown action is logged and the cue skipped.
     */
    private Optional<ActorCue> actorCue(ScriptNode yaml)
    {
        String raw = yaml.text("action", "");
        Optional<ActorAction> action = ActorAction.named(raw);
        if(action.isEmpty())
        {
            log.warn("[Animation] Unknown actor action '" + raw + "', skipping it");
            return Optional.empty();
        }

        /* An unknown pose is logged and becomes standing. */
        String rawPose = yaml.text("pose", ActorPose.STANDING.name());
        ActorPose pose = ActorPose.named(rawPose).orElseGet(() ->
        {
            log.warn("[Animation] Unknown actor pose '" + rawPose + "', using " + ActorPose.STANDING);
            return ActorPose.STANDING;
        });

        // The ticks value is forced to at least 1, so 0 or -3 become 1.
        return Optional.of(new ActorCue(
                yaml.integer("atTick", 0),
                action.get(),
                pose,
                yaml.decimal("distance", 1.0),
                positive(yaml.integer("ticks", 1)),
                yaml.decimal("height", 0.0),
                yaml.decimal("diveAngle", 0.0)));
    }

    private ParticleEffect particle(ScriptNode yaml)
    {
        // The radius defaults to 1.0 at both ends, so a particle entry without radius keys keeps a
        // static shape.
        return new ParticleEffect(
                look(yaml),
                ShapePattern.named(yaml.text("shape", "POINT")),
                positive(yaml.integer("intervalTicks", 1)),
                yaml.integer("count", 1),
                yaml.decimal("radiusStart", 1.0),
                yaml.decimal("radiusEnd", 1.0),
                yaml.decimal("heightOffsetStart", 0.0),
                yaml.decimal("heightOffsetEnd", 0.0),
                yaml.decimal("speed", 0.0),
                spread(yaml, 0.0),
                Anchor.named(yaml.text("anchor", "VICTIM")));
    }

    private ParticleTrail trail(ScriptNode yaml)
    {
        // A trail defaults to 3 particles every 2 ticks with 0.2 scatter on each axis, whereas a
        // particle effect's scatter defaults to 0.
        return new ParticleTrail(look(yaml),
                positive(yaml.integer("intervalTicks", 2)),
                yaml.integer("count", 3),
                spread(yaml, 0.2));
    }

    private ParticleLook look(ScriptNode yaml)
    {
        // The name is resolved before the dust check, so REDSTONE translated to DUST on a server
        // that knows only DUST still keeps its colour; the channels default to 255 each.
        return ParticleLook.of(
                particles.resolve(yaml.text("particleType", ParticleNames.FALLBACK)),
                yaml.flag("isColored", false),
                yaml.integer("red", 255), yaml.integer("green", 255), yaml.integer("blue", 255),
                yaml.decimal("particleSize", 1.0));
    }

    private SoundCue sound(ScriptNode yaml)
    {
        String requested = yaml.text("soundType", DEFAULT_SOUND);
        // Matching uses the trimmed, uppercased name, while the warning below shows the text as it
        // was written.
        String name = requested.trim().toUpperCase(Locale.ROOT);

        /* An unknown sound is logged and replaced, as for the particles. */
        if(!registry.hasSound(name))
        {
            log.warn("[Animation] Unknown sound '" + requested + "', using " + DEFAULT_SOUND);
            name = DEFAULT_SOUND;
        }

        return new SoundCue(name,
                yaml.integer("playAtTick", 0),
                yaml.single("volume", 1.0f),
                yaml.single("pitch", 1.0f),
                yaml.flag("loop", false),
                positive(yaml.integer("loopIntervalTicks", 20)),
                Anchor.named(yaml.text("anchor", "VICTIM")));
    }

    private static TitleCue title(ScriptNode yaml)
    {
        return new TitleCue(
                yaml.integer("showAtTick", 0),
                yaml.text("title", ""),
                yaml.text("subtitle", ""),
                yaml.integer("fadeIn", 10),
                yaml.integer("stay", 40),
                yaml.integer("fadeOut", 10));
    }

    /**
     * The offsets on the three axes, each defaulting to {@code standard}.
     */
    private static Point spread(ScriptNode yaml, double standard)
    {
        // These are the same offsetX/Y/Z keys that movement reads, but taken from the particle's
        // own node, where they mean scatter.
        return new Point(
                yaml.decimal("offsetX", standard),
                yaml.decimal("offsetY", standard),
                yaml.decimal("offsetZ", standard));
    }

    /** At least one tick. */
    private static int positive(int ticks)
    {
        // Used for intervals and durations, so that 0 or a negative value becomes 1 tick.
        return Math.max(1, ticks);
    }
}
