/*
 * Creates, starts and stops a private PacketEvents instance for the plugin. start builds the API
 * with fixed settings, installs it as the global PacketEvents API, loads and initializes it, and
 * wraps any startup failure. api exposes the instance to the layer, and stop terminates it.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.PacketEvents;
import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.settings.PacketEventsSettings;
import italy.mlsac.net.libs.packetevents.api.util.TimeStampMode;
import italy.mlsac.net.libs.packetevents.impl.factory.spigot.SpigotPacketEventsBuilder;

import org.bukkit.plugin.Plugin;

/**
 * Lifecycle owner of the isolated PacketEvents runtime. A library that cannot
 * start is reported through {@link PacketLibraryException}.
 */
public final class PacketEventsRuntime {

    private final PacketEventsAPI<?> api;

    private PacketEventsRuntime(PacketEventsAPI<?> api) {
        this.api = api;
    }

    /** Builds, loads and initializes the isolated runtime for the plugin. */
    public static PacketEventsRuntime start(Plugin plugin) throws PacketLibraryException {
        try {
            // Packets are not re-encoded by default, update checks, bStats and debug output are
            // off, and timestamps are taken in nanoseconds.
            PacketEventsSettings settings = new PacketEventsSettings()
                    .reEncodeByDefault(false)
                    .checkForUpdates(false)
                    .bStats(false)
                    .debug(false)
                    .timeStampMode(TimeStampMode.NANO);
            PacketEventsAPI<?> api = SpigotPacketEventsBuilder.buildNoCache(plugin, settings);
            // Installed globally before load and init, so code using the static PacketEvents
            // accessor reaches this instance.
            PacketEvents.setAPI(api);
            // The state checks skip load or init when already done, so neither runs twice.
            if (!api.isLoaded()) {
                api.load();
            }
            if (!api.isInitialized()) {
                api.init();
            }
            return new PacketEventsRuntime(api);
        } catch (RuntimeException | LinkageError failure) {
            throw new PacketLibraryException("packet library refused to start: " + failure, failure);
        }
    }

    public PacketEventsAPI<?> api() {
        return api;
    }

    /** Terminates this runtime unless it is already terminated. */
    public void stop() {
        // The check makes repeated stop calls terminate the API at most once.
        if (!api.isTerminated()) {
            api.terminate();
        }
    }
}
