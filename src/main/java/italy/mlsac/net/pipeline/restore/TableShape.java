package italy.mlsac.net.pipeline.restore;

import java.util.Arrays;

/**
 * The column kinds a row carries, each column routed to a slot index within its kind's array,
 * so one row can hold any mix of the five kinds.
 */
final class TableShape
{
    final FieldKind[] kinds;

    final int[] slots;

    final int integers;

    final int numbers;

    final int singles;

    final int flags;

    final int texts;

    private TableShape(FieldKind[] kinds)
    {
        this.kinds = kinds;
        this.slots = new int[kinds.length];
        int[] counts = new int[FieldKind.values().length];
        for (int i = 0; i < kinds.length; i++)
        {
            // A slot is the running count of its kind. Kinds INTEGER, TEXT, INTEGER get slots 0,
            // 0, 1, giving integers = 2 and texts = 1.
            this.slots[i] = counts[kinds[i].ordinal()]++;
        }
        this.integers = counts[FieldKind.INTEGER.ordinal()];
        this.numbers = counts[FieldKind.NUMBER.ordinal()];
        this.singles = counts[FieldKind.SINGLE.ordinal()];
        this.flags = counts[FieldKind.FLAG.ordinal()];
        this.texts = counts[FieldKind.TEXT.ordinal()];
    }

    /**
     * Adopts the kind sequence a staged row took as this shape.
     */
    static TableShape of(StagedRow row)
    {
        // The kinds are copied so later staging into the shared row cannot alter the adopted
        // shape.
        return new TableShape(Arrays.copyOf(row.kinds, row.count));
    }

    /**
     * True when the staged row's kind sequence is exactly this shape's.
     */
    boolean fits(StagedRow row)
    {
        // An overflowed row is rejected even when its count matches, because its extra fields were
        // lost.
        if (row.overflow || row.count != this.kinds.length)
        {
            return false;
        }
        for (int i = 0; i < this.kinds.length; i++)
        {
            if (row.kinds[i] != this.kinds[i])
            {
                return false;
            }
        }
        return true;
    }

    int flagWords()
    {
        // Ceiling division: 0 flags need 0 words, 64 need 1, 65 need 2.
        return (this.flags + 63) / 64;
    }

    int columns()
    {
        return this.kinds.length;
    }
}
