package italy.mlsac.net.punishment;

/** Clock facets used by the penalty ladder. */
public interface PenaltyClock {

    /** Epoch milliseconds. */
    long wallMillisNow();

    /** Local wall-clock time stamp for the punishment log line. */
    String localTimeStamp();
}
