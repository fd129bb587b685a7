package italy.mlsac.net.pipeline.server;

import org.bukkit.World;

/**
 * Asks whether a single block is open air.
 */
public interface AirReading {

    /**
     * True when the block is open air, false when it is something else or when it
     * cannot be read at all.
     */
    boolean air(World world, int x, int y, int z);

    /**
     * The reading for the server actually running, chosen by whether {@link World}
     * declares {@code getType(int, int, int)} rather than by reading its version.
     */
    static AirReading forRunningServer() {
        // Only a server declaring exactly this signature reads blocks; any other gets UNREADABLE,
        // so every block reads solid and no open-air proof is ever given.
        return MethodPresence.declares(World.class, "getType", int.class, int.class, int.class)
                ? new BlockTypeAir()
                : UNREADABLE;
    }

    /** Reads nothing and calls every block solid. */
    AirReading UNREADABLE = (world, x, y, z) -> false;
}
