/*
 * Declares an empty package-private abstract class marked deprecated, platform-facing and
 * internal.
 */
package italy.mlsac.net.libs.kyori.adventure.bossbar;

import italy.mlsac.net.libs.kyori.adventure.util.PlatformAPI;

import org.jetbrains.annotations.ApiStatus;

@Deprecated
@PlatformAPI
@ApiStatus.Internal
abstract class HackyBossBarPlatformBridge {

}
