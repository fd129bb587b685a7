package italy.mlsac.net.features.server.nametag;

import italy.mlsac.net.nametag.TrackingRange;

import java.util.OptionalInt;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Reads the server's player tracking range from the Spigot configuration.
 *
 * <p>Read once on first use and reused after that. When the setting cannot be read,
 * {@link TrackingRange#whenUnreadable()} is used instead.
 */
public final class SpigotTrackingRange implements Supplier<TrackingRange> {

    /** Where Spigot keeps the default worlds' player tracking range. */
    static final String PLAYERS_RANGE = "world-settings.default.entity-tracking-range.players";
    /** Resolved on first use; a race between threads only costs one extra read. */
    private volatile TrackingRange read;

    @Override
    public TrackingRange get() {
        // The volatile field is read once, so the null check and the return see the same value.
        TrackingRange current = this.read;

        if (current == null) {
            current = readSetting();

            // The fallback is cached as well, so an unreadable setting is not retried later.
            this.read = current;
        }

        return current;
    }

    /**
     * The tracking range from the given Spigot settings: the player range when it is set as a
     * number, empty otherwise, and the unreadable fallback when there are no settings at all.
     */
    public static TrackingRange from(org.bukkit.configuration.ConfigurationSection spigotSettings) {
        if (spigotSettings == null) {
            return TrackingRange.whenUnreadable();
        }

        // A missing or non-integer value gives an empty range to fromSpigotSetting.
        return TrackingRange.fromSpigotSetting(
                spigotSettings.isInt(PLAYERS_RANGE)
                        ? OptionalInt.of(spigotSettings.getInt(PLAYERS_RANGE))
                        : OptionalInt.empty()
        );
    }

    /**
     * Reads the server's Spigot configuration; a server without that API falls back to the
     * unreadable range.
     */
    private static TrackingRange readSetting() {
        try {
            return from(Bukkit.spigot().getConfig());
        }

        catch (RuntimeException | LinkageError unreadable) {
            return TrackingRange.whenUnreadable();
        }
    }

}
