package italy.mlsac.net.module;

import java.util.Optional;

import org.bukkit.plugin.Plugin;

/** The host plugin, if one was supplied. */
public final class HostHandles {

    private final Plugin plugin;

    private HostHandles(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Passing null gives the same state as detached().
     */
    public static HostHandles of(Plugin plugin) {
        return new HostHandles(plugin);
    }

    /** No host plugin supplied. */
    public static HostHandles detached() {
        // A null plugin means no host. plugin() turns it into an empty Optional.
        return new HostHandles(null);
    }

    public Optional<Plugin> plugin() {
        return Optional.ofNullable(plugin);
    }
}
