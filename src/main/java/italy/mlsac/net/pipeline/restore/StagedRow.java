/*
 * Collects one row's fields in call order, each as a kind plus a raw 64-bit payload, with strings
 * in a parallel array, so RowRing can check the kind sequence against its TableShape. Each
 * RowFields call appends one field and returns this for chaining; past 128 fields later calls are
 * dropped and overflow is set, which makes the ring reject the row.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.pipeline.tables.RowFields;

/**
 * The scratch row a table's stage fills in place; one per {@link RowRing}, reused for every row.
 */
final class StagedRow implements RowFields
{
    /**
     * Most fields one row can stage; any further field marks the row as overflowed.
     */
    static final int MAX_FIELDS = 128;

    final FieldKind[] kinds = new FieldKind[MAX_FIELDS];

    final long[] bits = new long[MAX_FIELDS];

    final String[] texts = new String[MAX_FIELDS];

    int count;

    boolean overflow;

    void reset()
    {
        // Only the first count string slots can hold a value from the last row, so only those are
        // nulled; stale kinds and bits are harmless because count bounds every read.
        for (int i = 0; i < this.count; i++)
        {
            this.texts[i] = null;
        }
        this.count = 0;
        this.overflow = false;
    }

    @Override
    public RowFields integer(long value)
    {
        return this.put(FieldKind.INTEGER, value, null);
    }

    @Override
    public RowFields number(double value)
    {
        return this.put(FieldKind.NUMBER, Double.doubleToRawLongBits(value), null);
    }

    @Override
    public RowFields single(float value)
    {
        // The int bits are sign-extended into the long; RowChunk.store casts back to int before
        // Float.intBitsToFloat, so the extension is undone.
        return this.put(FieldKind.SINGLE, Float.floatToRawIntBits(value), null);
    }

    @Override
    public RowFields flag(boolean value)
    {
        return this.put(FieldKind.FLAG, value ? 1L : 0L, null);
    }

    @Override
    public RowFields text(String value)
    {
        return this.put(FieldKind.TEXT, 0L, value);
    }

    private RowFields put(FieldKind kind, long value, String text)
    {
        // The 129th call sets overflow and leaves count at 128.
        if (this.count == MAX_FIELDS)
        {
            this.overflow = true;
            return this;
        }
        this.kinds[this.count] = kind;
        this.bits[this.count] = value;
        this.texts[this.count] = text;
        this.count++;
        return this;
    }
}
