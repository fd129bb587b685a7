package italy.mlsac.net.banimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

/**
 * One player's in-progress ban animation, a state machine advanced one tick at a time.
 *
 * <p>Each {@link #advance} returns a {@link TickPlan}: the {@link AnimationCue cues} to
 * play this tick plus whether the animation is complete. It touches no server itself, so a
 * test can drive it directly by feeding in the victim's placement.
 */
public final class AnimationRun {

  /**
   * The share of the remaining animation the victim's items may take to drop:
   * the drop interval is capped so the drops are spread over about this fraction
   * of what is left.
   */
  static final double DROP_PACE = 0.8;

  /** The animation being played. */
  private final AnimationScript script;

  /** The ban command to run. */
  private final String command;

  /** Where the victim stood when the animation began. */
  private final Optional<Placement> start;

  /**
   * Random source for the animation's scatter, injected as a
   * {@link java.util.function.DoubleSupplier} so a test can pin it to a constant.
   */
  private final DoubleSupplier random;

  /** The actor for this run, present iff the script declares one. */
  private final Optional<ActorTrack> actor;

  /** Whether the victim is under cover right now (asked only for instant-under-cover actors). */
  private final BooleanSupplier underCover;

  /** The placement most recently seen; reused once the victim has been punished. */
  private Optional<Placement> lastSeen = Optional.empty();

  /**
   * Whether the punishing command has already run. Once set the run keeps playing from the
   * last seen placement, without the victim's own cues.
   */
  private boolean punished;

  /** How many of the player's items the animation holds; one drops every drop interval. */
  private int itemsTaken;

  /** How many held items have already dropped, so each drop fires exactly once. */
  private int dropped;

  /** Ticks elapsed so far; 0 before the first {@link #advance}. */
  private int tick;

  /**
   * Starts a run over {@code script} that finds no standing spots.
   *
   * @param script  the animation to run
   * @param command the ban command to run
   * @param start   the victim's starting placement, or empty when unknown
   * @param random  random source for the animation's scatter
   */
  public AnimationRun(
      AnimationScript script, String command, Optional<Placement> start, DoubleSupplier random) {
    this(script, command, start, random, SpotFinder.NONE);
  }

  /**
   * Starts a run whose actor finds standing spots through {@code spots}, never treating the
   * victim as under cover.
   *
   * @param script  the animation to run
   * @param command the ban command to run
   * @param start   the victim's starting placement, or empty when unknown
   * @param random  random source for the animation's scatter
   * @param spots   finds standing spots for the actor
   */
  public AnimationRun(
      AnimationScript script,
      String command,
      Optional<Placement> start,
      DoubleSupplier random,
      SpotFinder spots) {
    this(script, command, start, random, spots, () -> false);
  }

  /**
   * Starts a run whose actor can strike at once under cover: when the script's actor is
   * instant-under-cover and {@code underCover} is true on the first tick, the run jumps
   * straight to its punish tick.
   *
   * @param script     the animation to run
   * @param command    the ban command to run
   * @param start      the victim's starting placement, or empty when unknown
   * @param random     random source for the animation's scatter
   * @param spots      finds standing spots for the actor
   * @param underCover whether the victim is under cover this instant
   */
  public AnimationRun(
      AnimationScript script,
      String command,
      Optional<Placement> start,
      DoubleSupplier random,
      SpotFinder spots,
      BooleanSupplier underCover) {
    this.script = script;
    this.command = command;
    this.start = start;
    this.random = random;
    this.actor = script.actor().map(spec -> new ActorTrack(spec, spots));
    this.underCover = underCover;
  }

  /** Records how many of the player's items the animation holds. */
  public void itemsTaken(int count) {
    // A negative count is clamped to zero, so holdsItems stays false.
    this.itemsTaken = Math.max(0, count);
  }

  /** @return the ban command this run executes */
  public String command() {
    return command;
  }

  /** @return the script this run plays */
  public AnimationScript script() {
    return script;
  }

  /** @return how many held items have already dropped */
  public int dropped() {
    return dropped;
  }

  /** @return {@code true} while some taken items have not yet dropped */
  public boolean holdsItems() {
    return itemsTaken > dropped;
  }

  /** @return the ticks elapsed so far */
  public int tick() {
    return tick;
  }

  /** @return the victim's starting placement, or empty when unknown */
  public Optional<Placement> start() {
    return start;
  }

  /** @return whether the ban command has run for this run yet */
  public boolean punished() {
    return punished;
  }

  /**
   * Whether the punishing command is due: the script has a {@code punish-at-tick},
   * the animation has reached it, and the run is not punished yet.
   *
   * @return {@code true} from the punish tick until {@link #markPunished}
   */
  public boolean punishesNow() {
    // A punishAtTick of 0 or less disables the punish tick. Otherwise this stays true from that
    // tick until markPunished.
    return !punished && script.punishAtTick() > 0 && tick >= script.punishAtTick();
  }

  /**
   * Records that the ban command has run; every held item counts as dropped from now on.
   */
  public void markPunished() {
    punished = true;
    // Raising dropped to itemsTaken makes holdsItems false, so cleanUp never drops the items a
    // second time.
    dropped = Math.max(dropped, itemsTaken);
  }

  /**
   * Advances one tick and returns what plays now.
   *
   * @param current the victim's current placement, or empty when gone
   * @return this tick's cues and whether the animation is now complete
   */
  public TickPlan advance(Optional<Placement> current) {
    // The tick counts up even when this advance ends the run.
    tick += 1;
    // After punishment the live placement is ignored, and the run keeps playing where the victim
    // was last seen.
    Optional<Placement> seen = punished ? lastSeen : current;
    if (seen.isEmpty()) {
      // An unknown placement ends the run with no cues at all.
      return TickPlan.finishedNow(); // the victim is gone
    }
    lastSeen = seen;
    // The under-cover check runs only once, on the first tick.
    if (tick == 1) {
      strikeAtOnceUnderCover(seen.get());
    }
    TickPlan plan = plan(seen.get());
    // A punished run still plays the scene, but cues aimed at the victim are removed.
    return punished ? plan.withoutVictimCues() : plan;
  }

  /**
   * On the first tick, if the actor is instant-under-cover and the victim is under cover,
   * jumps to the punish tick and brings the actor over the victim unseen.
   */
  private void strikeAtOnceUnderCover(Placement victim) {
    // A punish tick of 1 or less leaves nothing to skip ahead to.
    if (actor.isEmpty()
        || script.punishAtTick() <= 1
        || !script.actor().map(ActorSpec::instantUnderCover).orElse(false)
        || !underCover.getAsBoolean()) {
      return;
    }
    // Jumping ahead means the next advance sees punishesNow true right after this tick.
    tick = script.punishAtTick();
    actor.get().arriveUnseen(victim, strikeHeight());
  }

  /** The height of the last flight or strike cue before the punish tick, or a default. */
  private double strikeHeight() {
    // This default applies when no flight or strike cue comes before the punish tick.
    double height = 0.81;
    for (ScriptStage stage : script.stages()) {
      for (ActorCue cue : stage.actorCues()) {
        boolean flight = cue.action() == ActorAction.FLY_TO_VICTIM
            || cue.action() == ActorAction.STRIKE_VICTIM;
        // A cue counts only if its absolute tick falls before the punish tick. The last match in
        // stage order sets the height.
        if (flight && stage.fromTick() + cue.cueTick() < script.punishAtTick()) {
          height = cue.height();
        }
      }
    }
    return height;
  }

  /**
   * Assembles one tick of cues: the item drops, the scripted movement, the actor's walk,
   * the active stages' cues, and the lightning bolt on the final tick.
   */
  private TickPlan plan(Placement victim) {
    Point base = victim.point();
    List<AnimationCue> cues = new ArrayList<>();
    dropNextItem(base, cues);
    move(cues);
    actor.ifPresent(track -> track.walk(victim, cues));
    for (ScriptStage stage : script.stages()) {
      if (stage.activeAt(tick)) {
        playStage(stage, victim, cues);
      }
    }
    // A lengthTicks of zero or less finishes on the very first tick.
    if (tick >= script.lengthTicks()) {
      if (script.lightningAtEnd()) {
        cues.add(new AnimationCue.LightningAt(base));
      }
      return new TickPlan(cues, true);
    }
    return new TickPlan(cues, false);
  }

  /**
   * Drops the next held item whenever the drop interval comes due. The interval
   * is capped so the drops stay within {@link #DROP_PACE} of the remaining
   * animation, and is never shorter than one tick.
   */
  private void dropNextItem(Point base, List<AnimationCue> cues) {
    int remainingItems = itemsTaken - dropped;
    int remainingTicks = script.lengthTicks() - tick;
    if (remainingItems <= 0 || remainingTicks <= 0) {
      return;
    }
    // Example: 100 ticks remain for 10 items, so 100 × 0.8 / 10 = 8. With dropEveryTicks 20, the
    // interval becomes 8.
    int paced = Math.max(1, (int) (remainingTicks * DROP_PACE / remainingItems));
    int interval = Math.max(1, Math.min(script.dropEveryTicks(), paced));
    // The test uses the absolute tick, not ticks since the last drop. When the interval shrinks,
    // the next drop can come sooner than a full interval.
    if (tick % interval == 0) {
      // The index is taken before the increment, so drops go 0, 1, 2. Each item falls one block
      // above the victim.
      cues.add(new AnimationCue.ItemDropped(dropped++, base.plus(0, 1, 0)));
    }
  }

  /** Moves the victim along the script's movement path, relative to where they started. */
  private void move(List<AnimationCue> cues) {
    // Movement is relative to the start, so a run with an unknown start never moves the victim.
    if (script.movement().isEmpty() || start.isEmpty()) {
      return;
    }
    if (!script.movement().get().covers(tick)) {
      return;
    }
    Placement origin = start.get();
    // The path may yield no point for a tick it covers. No move is sent for that tick.
    script.movement().get().target(tick, origin.point())
        // keeps the starting orientation
        .ifPresent(point -> cues.add(new AnimationCue.MovedTo(
            new Placement(point, origin.yaw(), origin.pitch()))));
  }

  /** Fires one active stage's scheduled cues for this tick. */
  private void playStage(ScriptStage stage, Placement victim, List<AnimationCue> cues) {
    Point base = victim.point();
    // Stage cues are scheduled relative to the stage's own first tick.
    int stageTick = tick - stage.fromTick();
    double progress = stage.progressAt(tick);
    actor.ifPresent(track -> stage.actorCues().stream()
        .filter(cue -> cue.cueTick() == stageTick)
        .forEach(cue -> track.play(cue, victim, script.lengthTicks() - tick, cues)));
    for (SoundCue sound : stage.sounds()) {
      if (sound.playsAt(stageTick)) {
        cues.add(new AnimationCue.SoundAt(anchored(sound.anchor(), base), sound));
      }
    }
    for (TitleCue title : stage.titles()) {
      if (title.titleTick() == stageTick) {
        cues.add(new AnimationCue.TitleShown(title));
      }
    }
    if (stage.boltTicks().contains(stageTick)) {
      cues.add(new AnimationCue.LightningAt(base));
    }
    stage.trail()
        .filter(trail -> stageTick % trail.emitEveryTicks() == 0)
        .ifPresent(trail -> cues.add(new AnimationCue.ParticlesAt(trail.look(),
            List.of(new Emission(base, trail.count())), trail.spread(), 0)));
    for (ParticleEffect effect : stage.particles()) {
      if (stageTick % effect.emitEveryTicks() == 0) {
        Point center = anchored(effect.anchor(), base)
            .plus(0, effect.heightAt(progress), 0);
        cues.add(new AnimationCue.ParticlesAt(effect.look(),
            effect.shape().emit(center, effect.radiusAt(progress), effect.count(),
                tick, random), effect.spread(), effect.speed()));
      }
    }
  }

  /** Where a cue with this anchor plays: the actor's position if it has one, else the victim. */
  private Point anchored(Anchor anchor, Point base) {
    if (anchor == Anchor.ACTOR) {
      // An actor anchor falls back to the victim when there is no actor, or it has no position
      // yet.
      return actor.flatMap(ActorTrack::position).orElse(base);
    }
    return base;
  }
}
