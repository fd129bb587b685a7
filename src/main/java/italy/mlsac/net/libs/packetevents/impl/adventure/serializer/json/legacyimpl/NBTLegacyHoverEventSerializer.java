package italy.mlsac.net.libs.packetevents.impl.adventure.serializer.json.legacyimpl;

import italy.mlsac.net.libs.packetevents.impl.adventure.serializer.json.LegacyHoverEventSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Serializes the {@code show_item} and {@code show_entity} hover event
 * contents into SNBT.
 */
public interface NBTLegacyHoverEventSerializer extends LegacyHoverEventSerializer {

    /**
     * Gets the serializer.
     *
     * @return the serializer
     */
    static @NotNull LegacyHoverEventSerializer get() {
        // Returns the static INSTANCE field rather than creating a serializer on each call.
        return NBTLegacyHoverEventSerializerImpl.INSTANCE;
    }
}
