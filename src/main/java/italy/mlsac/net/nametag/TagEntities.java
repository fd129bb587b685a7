package italy.mlsac.net.nametag;

import java.util.ArrayList;
import java.util.List;

/**
 * The identities that draw a tag, bottom first; never empty.
 */
public record TagEntities(List<NametagIdentity> bottomFirst) {

    public TagEntities {
        // An empty list is rejected, while a null list fails here with a NullPointerException.
        if (bottomFirst.isEmpty()) {
            throw new IllegalArgumentException("a tag needs at least one entity");
        }
        // The copy keeps callers' later changes out and rejects null identities.
        bottomFirst = List.copyOf(bottomFirst);
    }

    /**
     * A tag drawn by a single identity.
     *
     * @param identity the identity
     * @return the tag entities
     */
    public static TagEntities of(final NametagIdentity identity) {
        return new TagEntities(List.of(identity));
    }

    /**
     * The bottom identity.
     *
     * @return the bottom entity
     */
    public NametagIdentity bottom() {
        return bottomFirst.get(0);
    }

    /**
     * The identity at the given level, counted from the bottom.
     *
     * @param level the level
     * @return the identity there
     */
    public NametagIdentity atLevel(final int level) {
        // Levels run from 0 up to count() - 1; anything else throws.
        return bottomFirst.get(level);
    }

    /**
     * The number of identities.
     *
     * @return the count
     */
    public int count() {
        return bottomFirst.size();
    }

    /**
     * The identities' entity numbers.
     *
     * @return the numbers, bottom first
     */
    public List<Integer> numbers() {
        return bottomFirst.stream().map(NametagIdentity::entityNumber).toList();
    }

    /**
     * Whether this tag includes the entity with this number.
     *
     * @param entityNumber the number to look for
     * @return {@code true} <=> it is part of the tag
     */
    public boolean contains(final int entityNumber) {
        return bottomFirst.stream().anyMatch(identity -> identity.entityNumber() == entityNumber);
    }

    /**
     * The lowest identities, at least one and at most all.
     *
     * @param wanted how many to keep
     * @return those identities
     */
    public TagEntities lowest(final int wanted) {
        // The result is clamped to [1, count]. With 3 identities, wanted 0 gives 1, and wanted 5
        // gives all 3.
        return new TagEntities(bottomFirst.subList(0, Math.max(1, Math.min(wanted, bottomFirst.size()))));
    }

    /**
     * This tag grown to at least the wanted number of identities; it never shrinks.
     *
     * @param wanted    the identities wanted
     * @param identities where the new identities come from
     * @return this tag when it already suffices, the grown one otherwise
     */
    public TagEntities grownTo(final int wanted, final NametagIdentities identities) {
        // This returns the same instance when nothing is needed, with equal counts included.
        if (wanted <= bottomFirst.size()) {
            return this;
        }

        final var grown = new ArrayList<>(bottomFirst);
        while (grown.size() < wanted) {
            // New identities come from the pool and are stacked on top, keeping the existing ones
            // at their levels.
            grown.add(identities.allocate());
        }

        return new TagEntities(grown);
    }
}
