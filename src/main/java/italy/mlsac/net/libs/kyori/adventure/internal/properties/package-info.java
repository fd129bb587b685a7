/**
 * Marks every type in this package as internal API through a package annotation.
 */
@ApiStatus.Internal
package italy.mlsac.net.libs.kyori.adventure.internal.properties;

import org.jetbrains.annotations.ApiStatus;
