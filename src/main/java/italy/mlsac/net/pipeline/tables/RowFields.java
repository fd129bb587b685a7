package italy.mlsac.net.pipeline.tables;

/**
 * The five ways a column value can be written to a row. Each call
 * returns the row so that fields can be chained.
 */
public interface RowFields {

    RowFields number(double value);

    /**
     * Kept separate from number() so a float reaches the row without first being widened to
     * double.
     */
    RowFields single(float value);

    RowFields integer(long value);

    RowFields flag(boolean value);

    RowFields text(String value);
}
