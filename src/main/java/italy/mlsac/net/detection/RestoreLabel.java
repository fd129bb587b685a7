package italy.mlsac.net.detection;

import java.util.Locale;
import java.util.Optional;

/**
 * The label a tick restore is saved under.
 */
public enum RestoreLabel {

   /**
    * The class values are fixed, with LEGIT at 0 and CHEAT at 1.
    */
   LEGIT("LEGIT", 0),
   CHEAT("CHEAT", 1);

   private final String spelling;

   private final int classValue;

   RestoreLabel(String spelling, int classValue) {
      this.spelling = spelling;
      this.classValue = classValue;
   }

   /** Case-insensitive parse; absent for anything outside the vocabulary. */
   public static Optional<RestoreLabel> parse(String typed) {
      // Null reads as empty and so parses to absent. Surrounding spaces are dropped, so " legit "
      // gives LEGIT.
      String wanted = typed == null ? "" : typed.trim().toUpperCase(Locale.ROOT);
      for (RestoreLabel label : values()) {
         if (label.spelling.equals(wanted)) {
            return Optional.of(label);
         }
      }
      return Optional.empty();
   }

   /** The lower-case name. */
   public String id() {
      // Lower case, so "cheat", while spelling() stays upper case.
      return name().toLowerCase(Locale.ROOT);
   }

   /** The label's spelling. */
   public String spelling() {
      return spelling;
   }

   /** The numeric class value. */
   public int classValue() {
      return classValue;
   }
}
