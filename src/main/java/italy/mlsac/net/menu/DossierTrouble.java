package italy.mlsac.net.menu;

import italy.mlsac.net.backend.dossier.DossierReply;

/** Why a dossier query got no answer that can be shown. Each case names its lang key and
 *  carries an English fallback sentence. */
public enum DossierTrouble {
  UNAVAILABLE("unavailable", "&cBackend unavailable, try again later"),
  THROTTLED("throttled", "&cToo many requests, try again in a minute"),
  INVALID("invalid", "&cInvalid player name"),
  BUSY("busy", "&7Still loading, wait a moment");

  private final String key;
  private final String fallback;

  DossierTrouble(String key, String fallback) {
    this.key = key;
    this.fallback = fallback;
  }

  /** What one reply turned into: busy, throttled, bad input, or else unavailable. */
  public static DossierTrouble of(DossierReply reply) {
    // Busy is checked first. A Refused reply that is both throttled and bad input reads as
    // THROTTLED.
    if (reply instanceof DossierReply.Busy) return BUSY;
    if (reply instanceof DossierReply.Refused refused)
      return refused.throttled() ? THROTTLED
          : refused.badInput() ? INVALID
              : UNAVAILABLE;
    // Any other reply, Found included, maps to UNAVAILABLE.
    return UNAVAILABLE;
  }

  /** The lang key. */
  public String key() {
    return key;
  }

  /**
   * The English sentence, with & colour codes, shown when the lang key gives no text.
   */
  public String fallback() {
    return fallback;
  }
}
