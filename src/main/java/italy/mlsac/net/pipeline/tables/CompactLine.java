package italy.mlsac.net.pipeline.tables;

import italy.mlsac.net.pipeline.numeric.CompactNumberText;

import java.util.ArrayList;
import java.util.List;

/**
 * One delivery row being written field by field. Every field is stored
 * as the text that reaches the line, in the order it was written.
 */
public final class CompactLine implements RowFields {

    // Sized for the larger delivery table with no resize in the middle
    // of a record.
    private final List<String> fields = new ArrayList<>(90);

    @Override
    public CompactLine number(double value) {
        fields.add(CompactNumberText.of(value));
        return this;
    }

    @Override
    public CompactLine single(float value) {
        fields.add(CompactNumberText.of(value));
        return this;
    }

    @Override
    public CompactLine integer(long value) {
        fields.add(CompactNumberText.of(value));
        return this;
    }

    @Override
    public CompactLine flag(boolean value) {
        fields.add(CompactNumberText.of(value));
        return this;
    }

    @Override
    public CompactLine text(String value) {
        // Stored as given. CsvText joins fields without quoting, so a comma or line break in this
        // value would shift every later column of the line.
        fields.add(value);
        return this;
    }

    /**
     * The row's fields in the order they were written.
     */
    public List<String> fields() {
        // This is the live list, not a copy, so fields written after this call still show up in
        // it.
        return fields;
    }
}
