package italy.mlsac.net.suppression.damage;

import italy.mlsac.net.suppression.lag.hit.MeleeKind;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Which damage causes the suppression scales on each side, and which causes
 * count as melee. *Immutable after construction.*
 */
public final class DamageCauses {

    private final Set<String> takenExcluded;
    private final Set<String> dealtExcluded;
    private final Map<String, MeleeKind> melee;

    /**
     * Builds a cause table from the excluded causes and the melee map.
     *
     * @param takenExcluded the causes the taken side leaves alone
     * @param dealtExcluded the causes the dealt side leaves alone
     * @param melee the cause-to-kind map for melee hits
     */
    public DamageCauses(final Set<String> takenExcluded, final Set<String> dealtExcluded,
            final Map<String, MeleeKind> melee) {
        // The copies make the table immutable. They reject null causes, and a lookup later with a
        // null cause throws NullPointerException.
        this.takenExcluded = Set.copyOf(takenExcluded);
        this.dealtExcluded = Set.copyOf(dealtExcluded);
        this.melee = Map.copyOf(melee);
    }

    /**
     * The default cause table: environmental causes excluded from the taken side,
     * thorns excluded from the dealt side, and direct and sweep attacks as melee.
     *
     * @return the standard cause table
     */
    public static DamageCauses standard() {
        // Causes are matched as exact strings, case included, against the cause name the caller
        // passes.
        final Set<String> excluded = Set.of(
                "VOID", "KILL", "SUICIDE", "WORLD_BORDER", "CUSTOM",
                "STARVATION", "SUFFOCATION", "DROWNING",
                "FALL", "FLY_INTO_WALL", "CRAMMING");
        // Only these two causes count as melee, so only they can end in a virtual miss.
        return new DamageCauses(excluded, Set.of("THORNS"), Map.of(
                "ENTITY_ATTACK", MeleeKind.MAIN_HIT,
                "ENTITY_SWEEP_ATTACK", MeleeKind.SWEEP));
    }

    /**
     * Whether the taken side applies to this cause.
     *
     * @param cause the cause name
     * @return whether the cause is scaled
     */
    public boolean takenApplies(final String cause) {
        // Any cause not listed is scaled, including names the table does not know.
        return !this.takenExcluded.contains(cause);
    }

    /**
     * Whether the dealt side applies to this cause.
     *
     * @param cause the cause name
     * @return whether the cause is scaled
     */
    public boolean dealtApplies(final String cause) {
        return !this.dealtExcluded.contains(cause);
    }

    /**
     * The melee kind a cause is, when it is one at all.
     *
     * @param cause the cause name
     * @return the melee kind, empty when the cause is not melee
     */
    public Optional<MeleeKind> meleeKind(final String cause) {
        return Optional.ofNullable(this.melee.get(cause));
    }
}
