package italy.mlsac.net.scoring;

/** Which way the score history has been moving. */
public enum Trend {
  RISING,
  FALLING;

  /** The trend once a new value has been seen, holding the previous marker on a flat step. */
  static Trend after(Trend previous, double before, double after) {
    // Equal values, or any comparison involving NaN, fall through and keep the previous trend.
    if (after > before) {
      return RISING;
    }
    if (after < before) {
      return FALLING;
    }
    return previous;
  }
}
