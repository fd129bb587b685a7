/**
 * Marks this whole package as internal API, not for outside callers.
 */
@ApiStatus.Internal
package italy.mlsac.net.libs.packetevents.impl.adventure.serializer.gson.impl;

import org.jetbrains.annotations.ApiStatus;
