package italy.mlsac.net.libs.kyori.adventure.identity;

import org.jetbrains.annotations.NotNull;

/**
 * An object that can be identified as it gives access to a target's {@link Identity}.
 */
public interface Identified {
  /**
   * Gets this object's identity.
   *
   * @return the identity
   */
  @NotNull Identity identity();
}
