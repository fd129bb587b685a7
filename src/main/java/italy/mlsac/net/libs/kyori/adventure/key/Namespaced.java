package italy.mlsac.net.libs.kyori.adventure.key;

import org.jetbrains.annotations.NotNull;

/**
 * Something with a namespace.
 */
public interface Namespaced {
  /**
   * Gets the namespace.
   *
   * @return the namespace
   */
  @KeyPattern.Namespace
  @NotNull String namespace();
}
