package italy.mlsac.net.detection;

/**
 * A restore's outcome for one player, with the saved tick and hit counts and
 * the folder written.
 */
public record RestoreAnswer(RestoreOutcome outcome, int ticks, int hits, String folder) {

   /** A bare answer with no counts and no folder. */
   public static RestoreAnswer of(RestoreOutcome outcome) {
      // Counts are zero and the folder empty, so only the outcome carries meaning.
      return new RestoreAnswer(outcome, 0, 0, "");
   }
}
