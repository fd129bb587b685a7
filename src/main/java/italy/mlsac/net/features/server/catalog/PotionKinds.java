package italy.mlsac.net.features.server.catalog;

import italy.mlsac.net.platform.RegistryNameAliases;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.potion.PotionEffectType;

/**
 * Reads a potion kind by name at run time, trying each alias the running server may use for it.
 * Results are cached by name.
 */
public final class PotionKinds {

    /**
     * Modern names, meant to be passed to find.
     */
    public static final String SLOWNESS = "SLOWNESS";
    public static final String JUMP_BOOST = "JUMP_BOOST";
    public static final String LEVITATION = "LEVITATION";
    public static final String INVISIBILITY = "INVISIBILITY";

    private final RegistryNameAliases aliases;
    private final Map<String, Optional<PotionEffectType>> resolved = new ConcurrentHashMap<>();

    public PotionKinds(RegistryNameAliases aliases) {
        this.aliases = aliases;
    }

    /** The kind the modern name spells, under whichever alias this server runs. */
    public Optional<PotionEffectType> find(String modernName) {
        // The name is used as given, without trimming or upper-casing. A null name throws, since
        // ConcurrentHashMap takes no null keys.
        return resolved.computeIfAbsent(modernName, this::lookUp);
    }

    private Optional<PotionEffectType> lookUp(String modernName) {
        // Aliases are tried in order, and the first one the server knows wins.
        for (String candidate : aliases.candidates(modernName)) {
            try {
                PotionEffectType type = PotionEffectType.getByName(candidate);
                if (type != null) return Optional.of(type);
            } catch (RuntimeException | LinkageError notOnThisServer) {
                // A throwing lookup skips the remaining aliases, and empty is cached for this
                // name.
                return Optional.empty();
            }
        }
        return Optional.empty();
    }
}
