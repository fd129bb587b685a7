package italy.mlsac.net.config.message;

import java.util.Locale;
import java.util.Set;

/**
 * The messages a preset may never change.
 *
 * <p>Membership is decided by the message key, matched case-insensitively.
 */
public final class LocalOnlyMessages {

  /** The keys that a preset is refused, listed exactly and matched case-insensitively. */
  private static final Set<String> KEYS = Set.of(
      "alert-bad-packets", "alert-format-bad-packets"
  );

  /** Every key with this prefix is refused as well. */
  private static final String KEY_FAMILY = "bad-packets-";

  /**
   * The key is lower-cased with the root locale, so the match never depends on the server's
   * locale; "Bad-Packets-Kick" is refused through the prefix. A null key throws.
   */
  public boolean contains(String key) {
    final String normalised = key.toLowerCase(Locale.ROOT);
    return KEYS.contains(normalised) || normalised.startsWith(KEY_FAMILY);
  }
}
