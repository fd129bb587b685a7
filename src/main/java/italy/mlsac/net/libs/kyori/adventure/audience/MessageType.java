package italy.mlsac.net.libs.kyori.adventure.audience;

import org.jetbrains.annotations.ApiStatus;

/**
 * The type of a message.
 *
 * Clients may display messages differently based on their type.
 *
 * @deprecated scheduled for removal in 5.0.0
 */
@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
public enum MessageType {
  /**
   * A chat message by a player.
   *
   * @see #SYSTEM for non-player chat messages
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  CHAT,
  /**
   * A system message, does not come from player.
   *
   * @see #CHAT for player chat messages
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  SYSTEM
}
