package italy.mlsac.net.detection;

/** Why a player's buffer moved. */
public enum BufferChangeCause {
   /**
    * Every BufferChanged event carries exactly one of these causes.
    */
   VERDICT, FLAG_RESET, CLEARED, RESTORED
}
