package italy.mlsac.net.pipeline.ultra;

import java.util.List;

/** An MLSU wire version and the feature and flag column counts it carries per row. */
public record WireVersion(int number, int featureCount, int flagCount) {
    public static final WireVersion V1 = new WireVersion(1, 48, 4);
    public static final WireVersion V2 = new WireVersion(2, 39, 7);
    public static final WireVersion V3 = new WireVersion(3, 44, 8);
    public static final WireVersion V4 = new WireVersion(4, 50, 14);
    /** 54 feature columns and 18 flag columns. */
    public static final WireVersion V6 = new WireVersion(6, 54, 18);

    private static final List<WireVersion> KNOWN = List.of(V1, V2, V3, V4, V6);

    public static WireVersion of(final int number) {
        for (final WireVersion version : KNOWN) if (version.number() == number) return version;
        throw new IllegalArgumentException("unknown MLSU wire version " + number);
    }

    /** The payload byte count for {@code sequenceLength} rows of this version: a 20-byte header plus 4 bytes per value. */
    public int byteLength(final int sequenceLength) {
        return MlsuWire.PREAMBLE_SIZE + 4 * (this.featureCount + this.flagCount) * sequenceLength;
    }
}
