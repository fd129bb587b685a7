package italy.mlsac.net.libs.packetevents.impl.adventure.serializer.gson;

import org.jetbrains.annotations.ApiStatus;

/**
 * Provides a way to serialize hover event content to and from json.
 */
@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
public interface LegacyHoverEventSerializer extends italy.mlsac.net.libs.packetevents.impl.adventure.serializer.json.LegacyHoverEventSerializer {
}
