package italy.mlsac.net.scoring;

/**
 * Whether and how stored violations decay on their own.
 */
public record ViolationDecayRules(boolean enabled, int everySeconds, int amount) {

  public static final int TICKS_PER_SECOND = 20;

  /** The shipped defaults: off, every 1500 seconds, one violation per step. */
  public static ViolationDecayRules pluginDefaults() {
    return new ViolationDecayRules(false, 1500, 1);
  }

  /** The cadence in ticks. */
  public long everyTicks() {
    // The cast comes before multiplying, so the product is a long and cannot overflow int. The
    // default 1500 seconds gives 30000 ticks.
    return everySeconds * (long) TICKS_PER_SECOND;
  }
}
