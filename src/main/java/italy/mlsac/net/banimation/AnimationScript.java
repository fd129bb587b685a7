package italy.mlsac.net.banimation;

import java.util.List;
import java.util.Optional;

/**
 * A loaded ban animation: its length, how it treats the victim, and the
 * {@link ScriptStage stages} that schedule its cues.
 *
 * @param name                the animation's name
 * @param lengthTicks         the animation's total length in ticks
 * @param holdVictimStill     whether to freeze the victim throughout
 * @param lightningAtEnd      whether lightning strikes the victim on the final tick
 * @param unequipVictim       whether the victim's inventory is taken
 * @param dropEveryTicks      ticks between successive taken-item drops
 * @param levitationAmplifier the levitation amplifier, negative for the default
 * @param levitates           whether the victim levitates
 * @param movement            the victim's movement path, or empty for none
 * @param actor               the animation's actor, or empty for none
 * @param playsInstead        the animation a stand-in plays instead, or empty for none
 * @param punishAtTick        the tick the punishing command runs, {@code 0} to run it at the end
 * @param stages              the cue-scheduling {@link ScriptStage stages} of the script
 */
public record AnimationScript(
    String name,
    int lengthTicks,
    boolean holdVictimStill,
    boolean lightningAtEnd,
    boolean unequipVictim,
    int dropEveryTicks,
    int levitationAmplifier,
    boolean levitates,
    Optional<MovementPath> movement,
    Optional<ActorSpec> actor,
    /** The animation this stand-in plays in its place; empty otherwise. */
    Optional<String> playsInstead,
    int punishAtTick,
    List<ScriptStage> stages) {

  /** Copies the stage list so the script is immutable end to end. */
  public AnimationScript {
    // The stages are copied so the script cannot change after loading. A null list or a null stage
    // throws a NullPointerException here.
    stages = List.copyOf(stages);
  }

  /** A levitating animation without actor, stand-in or punish tick. */
  public AnimationScript(
      String name,
      int lengthTicks,
      boolean holdVictimStill,
      boolean lightningAtEnd,
      boolean unequipVictim,
      int dropEveryTicks,
      int levitationAmplifier,
      Optional<MovementPath> movement,
      List<ScriptStage> stages) {
    this(name, lengthTicks, holdVictimStill, lightningAtEnd, unequipVictim, dropEveryTicks,
        levitationAmplifier, true, movement, Optional.empty(), Optional.empty(), 0, stages);
  }

  /**
   * The levitation amplifier to use: the configured one, or {@code 1} when it is negative.
   *
   * @return the effective levitation amplifier
   */
  public int effectiveLevitation() {
      // Only negative values fall back to 1. An amplifier of 0 is kept as it is.
      return levitationAmplifier < 0 ? 1 : levitationAmplifier;
  }
}
