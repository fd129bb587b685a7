/*
 * Timing and combat context of one tick row; tickEnds is -1 until a client tick end is seen, and
 * ticksAfterHit caps at 255.
 */
package italy.mlsac.net.pipeline.rows;

public record RowTiming(long row,
                        long segmentOrdinal,
                        long gameTick,
                        long nanosIntoRecording,
                        double dtMillis,
                        int tickEnds,
                        boolean engagedInFight,
                        int ticksAfterHit,
                        double millisAfterHit) {}
