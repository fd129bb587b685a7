package italy.mlsac.net.region.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import italy.mlsac.net.region.BlockPosition;
import italy.mlsac.net.region.RegionLookup;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * The WorldGuard-backed {@link RegionLookup}. Only created by {@link #detect()} once the plugin
 * is installed and its classes can be loaded.
 */
public final class WorldGuardRegionLookup implements RegionLookup {

    /**
     * Private so an instance only exists after detect has confirmed WorldGuard can be loaded.
     */
    private WorldGuardRegionLookup() {
    }

    /** This lookup when WorldGuard is installed and linkable, otherwise {@link RegionLookup#NONE}. */
    public static RegionLookup detect() {
        try {
            // No installed plugin means no lookup, without touching any WorldGuard class.
            if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null) {
                return NONE;
            }
            // Make sure the WorldGuard classes can actually be loaded.
            Class.forName("com.sk89q.worldguard.WorldGuard");
            return new WorldGuardRegionLookup();
        } catch (ClassNotFoundException | LinkageError missing) {
            return NONE;
        }
    }

    @Override
    public boolean available() {
        // Always true, because an instance is only created once detect has succeeded.
        return true;
    }

    @Override
    public Optional<String> topRegion(BlockPosition position) {
        World world = Bukkit.getWorld(position.worldUuid());
        // An unloaded or unknown world yields no region instead of an error.
        if (world == null) {
            return Optional.empty();
        }
        Location location = new Location(world, position.x(), position.y(), position.z());
        ApplicableRegionSet regions = WorldGuard.getInstance().getPlatform()
                .getRegionContainer().createQuery().getApplicableRegions(BukkitAdapter.adapt(location));
        ProtectedRegion top = null;
        for (ProtectedRegion region : regions) {
            // A strict comparison means that on equal priority the first region in iteration order
            // is kept.
            if (top == null || region.getPriority() > top.getPriority()) {
                top = region;
            }
        }
        // Ids are lower-cased with the root locale, so matching does not depend on case or on the
        // server's locale.
        return top == null ? Optional.empty() : Optional.of(top.getId().toLowerCase(Locale.ROOT));
    }
}
