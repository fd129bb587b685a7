package italy.mlsac.net.nametag;

/** One typed value a metadata entry can carry. */
public sealed interface MetaValue {

    record ByteValue(byte value) implements MetaValue { }

    record IntValue(int value) implements MetaValue { }

    record FloatValue(float value) implements MetaValue { }

    record BooleanValue(boolean value) implements MetaValue { }

    record Vector3fValue(float x, float y, float z) implements MetaValue { }

    /** Text for a slot that takes a text component. */
    record TextValue(String sectionSignText) implements MetaValue { }

    /** Text for a slot that takes an optional text component, such as a custom name. */
    record OptionalTextValue(String sectionSignText) implements MetaValue { }
}
