/*
 * Converts abstract metadata entries one by one into library entity data. Each entry keeps its
 * index, and the data type is chosen from the entry's concrete record. The output list has the
 * same length and order as the input.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.protocol.entity.data.EntityData;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.data.EntityDataTypes;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.pose.EntityPose;
import italy.mlsac.net.libs.packetevents.api.protocol.world.states.WrappedBlockState;
import italy.mlsac.net.libs.packetevents.api.util.Quaternion4f;
import italy.mlsac.net.libs.packetevents.api.util.Vector3f;
import italy.mlsac.net.libs.packetevents.api.util.adventure.AdventureSerializer;
import italy.mlsac.net.packet.MetadataEntry;

import java.util.ArrayList;
import java.util.List;

/** Turns abstract metadata entries into the protocol's entity data. */
final class MetadataEncoder {

    List<EntityData<?>> encode(List<MetadataEntry> entries) {
        List<EntityData<?>> encoded = new ArrayList<>(entries.size());
        for (MetadataEntry entry : entries) encoded.add(encode(entry));
        return encoded;
    }

    /**
     * Checks record types in turn; an entry that matches none of the listed ones is cast to
     * OptionalTextValue, so any other subtype throws ClassCastException.
     */
    private static EntityData<?> encode(MetadataEntry entry) {
        if (entry instanceof MetadataEntry.ByteValue value) {
            return new EntityData<>(value.index(), EntityDataTypes.BYTE, value.value());
        }
        if (entry instanceof MetadataEntry.IntValue value) {
            return new EntityData<>(value.index(), EntityDataTypes.INT, value.value());
        }
        if (entry instanceof MetadataEntry.FloatValue value) {
            return new EntityData<>(value.index(), EntityDataTypes.FLOAT, value.value());
        }
        if (entry instanceof MetadataEntry.BooleanValue value) {
            return new EntityData<>(value.index(), EntityDataTypes.BOOLEAN, value.value());
        }
        if (entry instanceof MetadataEntry.VectorValue value) {
            return new EntityData<>(value.index(), EntityDataTypes.VECTOR3F,
                new Vector3f(value.x(), value.y(), value.z()));
        }
        if (entry instanceof MetadataEntry.TextValue value) {
            // Legacy colored text is parsed into a component, so its formatting codes become
            // component styling.
            return new EntityData<>(value.index(), EntityDataTypes.ADV_COMPONENT,
                AdventureSerializer.serializer().fromLegacy(value.coloredText()));
        }
        if (entry instanceof MetadataEntry.PoseValue value) {
            // The pose is matched by constant name, so each VirtualPose needs an EntityPose of the
            // same name, or valueOf throws IllegalArgumentException.
            return new EntityData<>(value.index(), EntityDataTypes.ENTITY_POSE, EntityPose.valueOf(value.pose().name()));
        }
        if (entry instanceof MetadataEntry.QuaternionValue value) {
            return new EntityData<>(value.index(), EntityDataTypes.QUATERNION,
                new Quaternion4f(value.x(), value.y(), value.z(), value.w()));
        }
        if (entry instanceof MetadataEntry.BlockStateValue value) {
            // The block string is looked up as a block state and sent as its global numeric id
            // rather than as the state object.
            return new EntityData<>(value.index(), EntityDataTypes.BLOCK_STATE,
                WrappedBlockState.getByString(value.block()).getGlobalId());
        }
        MetadataEntry.OptionalTextValue value = (MetadataEntry.OptionalTextValue) entry;
        // An empty optional stays empty and is sent in its absent form; a present text is parsed
        // the same way as a TextValue.
        return new EntityData<>(value.index(), EntityDataTypes.OPTIONAL_ADV_COMPONENT,
            value.coloredText().map(text -> AdventureSerializer.serializer().fromLegacy(text)));
    }
}
