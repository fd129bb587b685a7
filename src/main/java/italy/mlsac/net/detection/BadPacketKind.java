package italy.mlsac.net.detection;

/**
 * The protocol-violation kinds, each with the slug it is reported under.
 */
public enum BadPacketKind {

   /**
    * The slug is the reported spelling, so renaming a constant leaves reports unchanged.
    */
   FORGED_TELEPORT_CONFIRM("forged-teleport-confirm"),
   TICK_END_SPAM("tick-end-spam");

   private final String slug;

   BadPacketKind(String slug) {
      this.slug = slug;
   }

   /** The kind's slug. */
   public String slug() {
      return slug;
   }
}
