package italy.mlsac.net.config.response;

/**
 * The tuning of a single trick: the buffer it fires at, its cooldown, whether a sword is required,
 * the push it applies and its message.
 */
public record PrankRule(
    TrickKind kind,
    double buffer,
    boolean enabled,
    int restSeconds,
    boolean bladeRequired,
    double sidewaysPush,
    double upwardPush,
    String message
) {

  /**
   * A rule for {@code kind} with zero buffer, no cooldown, no message and the push defaults the
   * {@link TrickKind} carries.
   */
  public static PrankRule defaultsFor(TrickKind kind) {
    // Unlike the reader's fallbacks, the push here comes from the kind itself. The sword stays
    // required.
    return new PrankRule(kind, 0D, true, 0, true, kind.defaultHorizontal(), kind.defaultVertical(), "");
  }
}
