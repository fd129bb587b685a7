/*
 * Holds the server's tick rate in a volatile field that ticksPerSecond reads from any thread.
 * start checks once that a server is present and declares getServerTickManager; only then does it
 * subscribe to ServerTick events and sample the rate on every twentieth tick. A sample replaces
 * the stored rate only when it is finite and positive. A failed sample clears readable and
 * restores 20, so later ticks stop sampling, although the subscription stays until stop cancels
 * it.
 */
package italy.mlsac.net.pipeline.server;

import italy.mlsac.net.bus.EventBus;
import italy.mlsac.net.bus.Subscription;
import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.lifecycle.ServerTick;
import italy.mlsac.net.pipeline.integrity.ClientTickPace;
import italy.mlsac.net.pipeline.live.ServerHooks;

import java.util.Optional;

import org.bukkit.Server;

/**
 * The tick rate the server reports, for {@link ClientTickPace}: read once a second where the server offers a tick
 * manager, and 20 ticks per second whenever it cannot be read.
 */
public final class ServerTickPace implements ClientTickPace, ServerHooks {

    private static final double FALLBACK_TICKS_PER_SECOND = 20.0D;
    private static final long SAMPLE_EVERY_TICKS = 20L;

    private final EventBus bus;
    private final Optional<Server> server;
    private final PluginLog log;
    private volatile double ticksPerSecond = FALLBACK_TICKS_PER_SECOND;
    private volatile boolean readable;
    private Subscription sampling;

    public ServerTickPace(EventBus bus, Optional<Server> server, PluginLog log) {
        this.bus = bus;
        this.server = server;
        this.log = log;
    }

    @Override
    public double ticksPerSecond() {
        return ticksPerSecond;
    }

    @Override
    public void start() {
        // The first failed read turns sampling off for good and restores the fallback rate.
        readable = server.isPresent() && MethodPresence.declares(Server.class, "getServerTickManager");
        if (readable) {
            sampling = bus.subscribe(ServerTick.class, tick -> {
                // readable is checked again on each tick because a failed sample can clear it
                // after subscribing; with ticks 40 and 41, only 40 samples.
                if (readable && tick.tick() % SAMPLE_EVERY_TICKS == 0L) {
                    sample(server.get());
                }
            });
        }
    }

    @Override
    public void stop() {
        // The null check lets stop run before start, or twice, without failing.
        if (sampling != null) {
            sampling.cancel();
            sampling = null;
        }
    }

    private void sample(Server running) {
        try {
            float rate = running.getServerTickManager().getTickRate();
            // A rate of zero, NaN or infinity leaves the previous value, such as 20, in place.
            if (Float.isFinite(rate) && rate > 0.0F) {
                ticksPerSecond = rate;
            }
        }
        catch (RuntimeException | LinkageError unreadable) {
            this.readable = false;
            this.ticksPerSecond = FALLBACK_TICKS_PER_SECOND;
            log.debug(LogTopic.PACKETS,
                    () -> "Server tick rate is not readable, tick-end budget stays at 20 ticks/s: " + unreadable);
        }
    }
}
