package italy.mlsac.net.banimation;

/** How starting an animated ban played out. */
public enum AnimationLaunch {
  /** The animation is running; the ban command lands when it ends. */
  STARTED,
  /** The player has no client to animate, so the ban command ran at once. */
  RAN_COMMAND_NOW,
  /** The player is already being animated; nothing new was started. */
  ALREADY_ANIMATING
}
