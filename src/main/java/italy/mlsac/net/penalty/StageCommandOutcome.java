/*
 * Result of one stage's command run: ran, held by cooldown, or empty.
 */
package italy.mlsac.net.penalty;

public enum StageCommandOutcome {

  RAN,

  SKIPPED_COOLDOWN,

  NOTHING_TO_RUN;
}
