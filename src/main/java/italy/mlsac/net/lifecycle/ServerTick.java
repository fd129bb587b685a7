package italy.mlsac.net.lifecycle;

/**
 * Published once a server tick, on the main thread.
 *
 * @param tick which tick this is; starts at one each time the tick source starts
 */
public record ServerTick(long tick) {
}
