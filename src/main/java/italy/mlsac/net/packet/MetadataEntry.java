/*
 * One record per metadata value shape, each carrying its metadata index. The interface is sealed,
 * so a switch can cover every kind; text values are colored strings, and the optional text variant
 * may hold none.
 */
package italy.mlsac.net.packet;

import java.util.Optional;

/** One typed entity metadata entry. */
public sealed interface MetadataEntry {

    int index();

    record ByteValue(int index, byte value) implements MetadataEntry {}

    record IntValue(int index, int value) implements MetadataEntry {}

    record FloatValue(int index, float value) implements MetadataEntry {}

    record BooleanValue(int index, boolean value) implements MetadataEntry {}

    record VectorValue(int index, float x, float y, float z) implements MetadataEntry {}

    record TextValue(int index, String coloredText) implements MetadataEntry {}

    record OptionalTextValue(int index, Optional<String> coloredText) implements MetadataEntry {}

    record PoseValue(int index, VirtualPose pose) implements MetadataEntry {}

    record QuaternionValue(int index, float x, float y, float z, float w) implements MetadataEntry {}

    record BlockStateValue(int index, String block) implements MetadataEntry {}
}
