package italy.mlsac.net.detection;

/** What a restore request produced, for the command's answer. */
public enum RestoreOutcome {

   /** The ticks were saved. */
   SAVED,

   /** Nothing is buffered for the player. */
   NOTHING_BUFFERED,

   /** Restores are disabled. */
   DISABLED,

   /** The save failed. */
   FAILED
}
