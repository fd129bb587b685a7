package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.tables.RowFields;

/**
 * One contiguous run of stored rows, laid out as one backing array per column kind
 * (struct-of-arrays) instead of one object per row. Each column is a whole number, a decimal,
 * a single, a boolean packed into flag words, or text.
 */
final class RowChunk
{
    /**
     * Approximate bytes one chunk of {@code shape} with the given row capacity costs, counting
     * the primitive arrays at their slot width, the {@code String} slots as references, and each
     * array's header and the reference to it, so the ring's byte total can track the heap footprint.
     */
    static long bytesFor(TableShape shape, int chunkRows)
    {
        // Per-row cost with one extra long for the stamp slot. For 2 integers, 1 number, 70 flags
        // and 1 text this is 16 + 8 + 16 (two flag words) + 8 + 8 = 56 bytes.
        long perRow =
                (long) Long.BYTES * shape.integers
                        + (long) Double.BYTES * shape.numbers
                        + (long) Float.BYTES * shape.singles
                        + (long) Long.BYTES * shape.flagWords()
                        + (long) REFERENCE * shape.texts
                        + (long) Long.BYTES;
        // Six arrays, each with a header plus the field that refers to it. With the 56-byte row
        // above and 256 rows: 16 + 6 * 24 + 56 * 256 = 14496.
        return OBJECT_HEADER + 6 * (ARRAY_HEADER + REFERENCE) + perRow * chunkRows;
    }

    private static final long OBJECT_HEADER = 16;

    private static final long ARRAY_HEADER = 16;

    private static final long REFERENCE = 8;

    private final long[] integers;

    private final double[] numbers;

    private final float[] singles;

    private final long[] flagWords;

    private final String[] texts;

    private final long[] stamps;

    RowChunk(TableShape shape, int chunkRows)
    {
        // Each column kind is laid out row-major: the value in slot s of row r sits at r * count +
        // s. A kind the shape lacks gets a zero-length array.
        this.integers = new long[chunkRows * shape.integers];
        this.numbers = new double[chunkRows * shape.numbers];
        this.singles = new float[chunkRows * shape.singles];
        this.flagWords = new long[chunkRows * shape.flagWords()];
        this.texts = new String[chunkRows * shape.texts];
        this.stamps = new long[chunkRows];
    }

    void store(int index, TableShape shape, StagedRow row, long oldestAt)
    {
        // Flag words must be zeroed first because the FLAG case only ORs in set bits. Otherwise a
        // slot reused after the ring wraps would keep the previous row's true flags.
        int words = shape.flagWords();
        for (int word = 0; word < words; word++)
        {
            this.flagWords[index * words + word] = 0;
        }
        for (int i = 0; i < shape.columns(); i++)
        {
            int slot = shape.slots[i];
            long bits = row.bits[i];
            switch (shape.kinds[i])
            {
                case INTEGER:
                    this.integers[index * shape.integers + slot] = bits;
                    break;
                case NUMBER:
                    this.numbers[index * shape.numbers + slot] = Double.longBitsToDouble(bits);
                    break;
                case SINGLE:
                    // The staged bits hold the raw float bits sign-extended into a long; the int
                    // cast recovers them exactly.
                    this.singles[index * shape.singles + slot] = Float.intBitsToFloat((int) bits);
                    break;
                case FLAG:
                    if (bits != 0)
                    {
                        // Flag slot 70, for example, lands in word 1, bit 6.
                        this.flagWords[index * words + slot / 64] |= 1L << (slot % 64);
                    }
                    break;
                case TEXT:
                    // The string is kept by reference, not copied.
                    this.texts[index * shape.texts + slot] = row.texts[i];
                    break;
            }
        }
        // The stamp is written last, with the row's commit time.
        this.stamps[index] = oldestAt;
    }

    void replay(int index, TableShape shape, RowFields sink)
    {
        int words = shape.flagWords();
        for (int i = 0; i < shape.columns(); i++)
        {
            int slot = shape.slots[i];
            switch (shape.kinds[i])
            {
                case INTEGER:
                    sink.integer(this.integers[index * shape.integers + slot]);
                    break;
                case NUMBER:
                    sink.number(this.numbers[index * shape.numbers + slot]);
                    break;
                case SINGLE:
                    sink.single(this.singles[index * shape.singles + slot]);
                    break;
                case FLAG:
                    sink.flag((this.flagWords[index * words + slot / 64] & (1L << (slot % 64))) != 0);
                    break;
                case TEXT:
                    sink.text(this.texts[index * shape.texts + slot]);
                    break;
            }
        }
    }

    long stamp(int index)
    {
        return this.stamps[index];
    }
}
