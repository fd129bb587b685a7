package italy.mlsac.net.config.penalty;

/**
 * The penalty settings: the ban animation, the ladder of commands that punish a cheater, and the
 * name check.
 */
public record PenaltySettings(
    boolean banShowOn,
    String banShowStyle,
    PenaltyLadder ladder,
    boolean nickGuard
) {

  /**
   * The name of the default animation.
   */
  public static final String DEFAULT_ANIMATION = "classic_ban";

  public static PenaltySettings pluginDefaults() {
    // The animation is on with the default style, the shipped ladder is used, and the name check
    // is off.
    return new PenaltySettings(true, DEFAULT_ANIMATION, PenaltyLadder.pluginDefaults(), false);
  }
}
