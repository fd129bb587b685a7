package italy.mlsac.net.config.crystal;

import java.util.Set;

/**
 * A world gate: every world, an allowlist or a denylist.
 *
 * @param mode   Whether the list is ignored, an allowlist, or a denylist.
 * @param worlds The world names the mode consults; ignored by {@link Mode#ALL}.
 */
public record WorldFilter(Mode mode, Set<String> worlds) {
    /** How the world list is interpreted. */
    public enum Mode {
        /** Every world is allowed. */
        ALL,
        /** Only the listed worlds are allowed. */
        ALLOW,
        /** Every world except the listed ones is allowed. */
        DENY
    }

    /** The default: every world is allowed. */
    public static final WorldFilter ALL = new WorldFilter(Mode.ALL, Set.of());

    /** Copies the world set so the record is immutable. */
    public WorldFilter { worlds = Set.copyOf(worlds); }

    /**
     * Whether a world passes the gate.
     *
     * @param world the candidate world name
     * @return true when {@code world} is allowed under this mode
     */
    public boolean allows(String world) {
        // A null world is refused by ALLOW and passed by DENY; the null checks are needed because
        // a set from Set.copyOf throws on contains(null).
        return switch (mode) {
            case ALL -> true;
            // An empty allowlist admits no world, while an empty denylist admits every world.
            case ALLOW -> world != null && worlds.contains(world);
            case DENY -> world == null || !worlds.contains(world);
        };
    }
}
