package italy.mlsac.net.pipeline.integrity;

/**
 * How many ticks per second a client is expected to run, which scales the tick-end budget.
 */
public interface ClientTickPace {

    /** The vanilla 20 ticks per second. */
    ClientTickPace VANILLA = () -> 20.0D;

    double ticksPerSecond();
}
