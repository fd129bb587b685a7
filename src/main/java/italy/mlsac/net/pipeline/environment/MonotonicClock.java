package italy.mlsac.net.pipeline.environment;

/** Monotonic reads for pipeline internals (stream gates, stream start stamps,
 *  transaction start nanos, session start stamps). */
public interface MonotonicClock {
	/** Monotonic nanoseconds for the given purpose. */
	long nanos(MonotonicPurpose purpose);
}
