/*
 * Lists the trick kinds with their config ids and default push values. fromId turns config text
 * into a kind, and PrankRule.defaultsFor reads the push defaults.
 */
package italy.mlsac.net.config.response;

import java.util.Locale;
import java.util.Optional;

/**
 * The type of trick, with its config id and default push.
 */
public enum TrickKind {

  SHUFFLE_INVENTORY("shuffle_inventory", 1.4D, 0.45D),
  DROP_WEAPON("drop_weapon", 1.9D, 0.55D),
  LAUNCH("launch", 1.2D, 0.6D);

  private final String id;
  private final double defaultHorizontal;
  private final double defaultVertical;

  TrickKind(String id, double defaultHorizontal, double defaultVertical) {
    this.id = id;
    this.defaultHorizontal = defaultHorizontal;
    this.defaultVertical = defaultVertical;
  }

  public static Optional<TrickKind> fromId(String raw) {
    // A null becomes empty and matches no id. The text is trimmed and lowercased with the root
    // locale, so " Drop_Weapon " resolves to DROP_WEAPON.
    final String id = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    for (TrickKind kind : values()) {
      if (kind.id.equals(id)) {
        return Optional.of(kind);
      }
    }
    return Optional.empty();
  }

  public String id() {
    return id;
  }

  public double defaultHorizontal() {
    return defaultHorizontal;
  }

  public double defaultVertical() {
    return defaultVertical;
  }
}
