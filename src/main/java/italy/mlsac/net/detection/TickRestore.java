package italy.mlsac.net.detection;

/**
 * Saves a player's buffered ticks on request. {@link #NONE} answers every
 * request as disabled.
 */
@FunctionalInterface
public interface TickRestore {

   /** Performs the restore and answers with its outcome. */
   RestoreAnswer restore(RestoreRequest request);

   /** The default that answers every request as disabled. */
   TickRestore NONE = request -> RestoreAnswer.of(RestoreOutcome.DISABLED);
}
