package italy.mlsac.net.pipeline.ultra;

/** A finished window of feature rows and their flag rows. */
public record WindowMatrix(float[][] features, float[][] flags) {

    /** The number of rows in this window. */
    public int length() {
        return this.features.length;
    }

    /** This window cut down to the leading columns that {@code version} carries. */
    public WindowMatrix narrowedTo(final WireVersion version) {
        final float[][] features = new float[this.features.length][];
        final float[][] flags = new float[this.flags.length][];
        for (int row = 0; row < this.features.length; row++) {
            features[row] = prefix(this.features[row], version.featureCount());
            flags[row] = prefix(this.flags[row], version.flagCount());
        }
        return new WindowMatrix(features, flags);
    }

    private static float[] prefix(final float[] source, final int width) {
        if (source.length < width) {
            throw new IllegalArgumentException("row holds " + source.length + " values, " + width + " needed");
        }
        final float[] copy = new float[width];
        System.arraycopy(source, 0, copy, 0, width);
        return copy;
    }
}
