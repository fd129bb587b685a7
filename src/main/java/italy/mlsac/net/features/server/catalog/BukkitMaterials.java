package italy.mlsac.net.features.server.catalog;

import italy.mlsac.net.menu.MaterialCatalog;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

/**
 * {@link MaterialCatalog} over the live {@link Material} registry: only items the server actually
 * has answer true. Lookups are memoized.
 */
public final class BukkitMaterials implements MaterialCatalog {

    /**
     * Empty answers are memoized too, so a name that is not an item is looked up once. Keys are
     * the raw name, so "stone" and "STONE" are separate entries.
     */
    private final Map<String, Optional<Material>> items = new ConcurrentHashMap<>();

    /** The live {@link Material} {@code name} matches, only when it is an item. */
    public Optional<Material> item(String name) {
        // Null and blank names never reach the map, which takes no null keys.
        return name == null || name.isBlank() ? Optional.empty() : items.computeIfAbsent(name, BukkitMaterials::lookUp);
    }

    @Override
    public boolean isItem(String material) {
        return item(material).isPresent();
    }

    private static Optional<Material> lookUp(String name) {
        try {
            // matchMaterial takes block names too, so only a material that is an item counts.
            return Optional.ofNullable(Material.matchMaterial(name)).filter(Material::isItem);
        } catch (RuntimeException | LinkageError notOnThisServer) {
            // A lookup that throws counts as no such item, and that empty answer is memoized.
            return Optional.empty();
        }
    }
}
