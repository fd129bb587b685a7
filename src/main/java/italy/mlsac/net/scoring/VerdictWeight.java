package italy.mlsac.net.scoring;

/**
 * How a verdict counts toward the scoring.
 */
public enum VerdictWeight {

  /** A fully counted verdict. */
  COUNTED,

  /** A verdict from a model configured alert-only. */
  ALERT_ONLY
}
