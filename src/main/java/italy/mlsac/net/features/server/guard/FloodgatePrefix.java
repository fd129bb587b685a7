package italy.mlsac.net.features.server.guard;

import italy.mlsac.net.console.LogTopic;
import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.guard.BedrockPrefix;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * {@link BedrockPrefix} that asks Floodgate for its player prefix, and caches the answer once one
 * is found.
 */
public final class FloodgatePrefix implements BedrockPrefix {

    /** Prefix assumed when Floodgate's own cannot be read. */
    static final String FALLBACK = ".";

    private static final String PLUGIN = "floodgate";
    private static final String API = "org.geysermc.floodgate.api.FloodgateApi";

    private final PluginLog log;
    /**
     * Null means no prefix found yet. Only a present answer is stored, so an absent or disabled
     * Floodgate is checked again on each call.
     */
    private volatile Optional<String> known;

    public FloodgatePrefix(PluginLog log) {
        this.log = log;
    }

    /** Floodgate's prefix, cached once it answers; empty while Floodgate is absent or disabled. */
    @Override
    public Optional<String> prefix() {
        Optional<String> cached = known;
        // The volatile field is read once into a local.
        if (cached != null) return cached;

        // Without a server, the answer is empty and is not cached.
        if (Bukkit.getServer() == null) return Optional.empty();

        Plugin floodgate = Bukkit.getPluginManager().getPlugin(PLUGIN);
        Optional<String> found = (floodgate == null || !floodgate.isEnabled())
                ? Optional.empty()
                : read(floodgate);
        // An empty answer is not cached, so a Floodgate enabled later is still picked up.
        if (found.isPresent()) known = found;
        return found;
    }

    private Optional<String> read(Plugin floodgate) {
        try {
            // Through Floodgate's own classloader: the API classes are not in this plugin's jar.
            Class<?> api = floodgate.getClass().getClassLoader().loadClass(API);
            // getInstance is static, hence the null receiver.
            Object instance = api.getMethod("getInstance").invoke(null);
            Object prefix = api.getMethod("getPlayerPrefix").invoke(instance);
            // read never returns empty: once Floodgate is enabled, its prefix or FALLBACK is
            // cached for good.
            return Optional.of(prefix == null ? FALLBACK : String.valueOf(prefix));
        } catch (ReflectiveOperationException | RuntimeException failure) {
            // Floodgate is present but its API could not be read: fall back to the default prefix.
            log.debug(LogTopic.PENALTY, () -> "Floodgate prefix not readable, assuming '" + FALLBACK + "': " + failure);
            return Optional.of(FALLBACK);
        }
    }
}
