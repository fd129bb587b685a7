package italy.mlsac.net.libs.kyori.adventure.key;

import org.jetbrains.annotations.NotNull;

/**
 * Something with a {@link Key key}.
 */
public interface Keyed {
  /**
   * Gets the key.
   *
   * @return the key
   */
  @NotNull Key key();
}
