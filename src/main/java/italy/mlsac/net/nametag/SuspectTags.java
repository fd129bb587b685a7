package italy.mlsac.net.nametag;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The suspects' nametags, keyed both by the player and by the player's entity
 * number. Both maps are concurrent, as they are read from several threads.
 */
public final class SuspectTags {

    /** Where the identities behind the drawings come from. */
    private final NametagIdentities identities;

    /**
     * This is the primary store. The entity index only points back into it by suspect.
     */
    private final Map<UUID, Tag> bySuspect = new ConcurrentHashMap<>();

    /** Resolves an entity number to its suspect. */
    private final Map<Integer, UUID> byEntity = new ConcurrentHashMap<>();

    /**
     * Everything there is to know about one suspect's tag.
     *
     * @param suspect         the player the tag stands above
     * @param entityNumber    the player's entity number
     * @param entities        the identities the drawing is spawned under
     * @param text            the lines; empty while nothing is drawn
     * @param historyRevision which history revision the text answers
     * @param mode            whether the suspect carries a nametag
     */
    public record Tag(
            UUID suspect,
            int entityNumber,
            TagEntities entities,
            Optional<TagLines> text,
            long historyRevision,
            SuspectMode mode
    ) {
        /**
         * The text to display: nothing while the suspect carries no tag.
         *
         * @return the lines, if any
         */
        public Optional<TagLines> displayedText() {
            return mode.carriesTag() ? text : Optional.empty();
        }
    }

    /**
     * A tag store drawing identities from the given pool.
     *
     * @param identities where the identities come from
     */
    public SuspectTags(final NametagIdentities identities) {
        this.identities = identities;
    }

    /**
     * Register a fresh tag for a suspect, replacing any previous one.
     *
     * @param suspect      the player
     * @param entityNumber the player's entity number
     * @param initialMode  the player's mode
     * @return the new tag
     */
    public Tag register(
            final UUID suspect,
            final int entityNumber,
            final SuspectMode initialMode
    ) {
        // Clears the previous tag's entity-number mapping, which would otherwise outlive a
        // re-registration under a new number.
        remove(suspect);

        // Long.MIN_VALUE marks that no history revision has been answered yet. A tag starts with
        // one identity from the pool.
        final var tag = new Tag(
                suspect,
                entityNumber,
                TagEntities.of(identities.allocate()),
                Optional.empty(),
                Long.MIN_VALUE,
                initialMode
        );

        // The tag is stored before the entity index, so an index entry that appears already has a
        // tag to resolve to.
        bySuspect.put(suspect, tag);
        byEntity.put(entityNumber, suspect);
        return tag;
    }

    /**
     * Forget a suspect's tag.
     *
     * @param suspect the player whose tag is removed
     */
    public void remove(final UUID suspect) {
        final var old = bySuspect.remove(suspect);
        if (old != null) {
            // The two-argument remove drops the mapping only if it still points at this suspect,
            // so another suspect now holding that number keeps theirs.
            byEntity.remove(old.entityNumber(), suspect);
        }
    }

    /**
     * The tag of the given player, if registered.
     *
     * @param suspect the player
     * @return the tag
     */
    public Optional<Tag> bySuspect(final UUID suspect) {
        return Optional.ofNullable(bySuspect.get(suspect));
    }

    /**
     * The tag of the player with the given entity number, if registered.
     *
     * @param entityNumber the player's entity number
     * @return that player's tag
     */
    public Optional<Tag> byEntity(final int entityNumber) {
        final var suspect = byEntity.get(entityNumber);
        // A stale index entry with no tag behind it yields empty.
        return suspect == null ? Optional.empty() : bySuspect(suspect);
    }

    /**
     * Every tag.
     *
     * @return a copied list
     */
    public List<Tag> all() {
        // This is a snapshot, so later registrations and updates do not show in it.
        return List.copyOf(bySuspect.values());
    }

    /**
     * Adopt freshly composed text, growing the entities to the line count; the
     * entities never shrink and the mode is untouched.
     *
     * @param suspect     the player whose text changed
     * @param revision    which history revision the text answers
     * @param text        the lines, empty when nothing is drawn
     * @return {@code true} when the text differs from what stood before;
     *         {@code false} also when no tag is registered
     */
    public boolean updateText(
            final UUID suspect,
            final long revision,
            final Optional<TagLines> text
    ) {
        final var old = bySuspect.get(suspect);
        if (old == null) {
            return false;
        }

        // Empty text still keeps one identity. Identities grown for a longer text are kept when
        // the text shortens, and none are returned to the pool here.
        final var grown = old.entities().grownTo(
                text.map(TagLines::count).orElse(1),
                identities
        );

        // The tag is written even when the text is unchanged, so the revision always advances.
        bySuspect.put(suspect, new Tag(
                suspect,
                old.entityNumber(),
                grown,
                text,
                revision,
                old.mode()
        ));

        // TagLines is a record, so this compares the lines themselves.
        return !Objects.equals(old.text(), text);
    }

    /**
     * Adopt a new mode.
     *
     * @param suspect the player whose mode changed
     * @param mode    the mode from now on
     * @return {@code true} when a tag is registered and the mode differed
     */
    public boolean applyMode(final UUID suspect, final SuspectMode mode) {
        final var old = bySuspect.get(suspect);
        // An unchanged mode writes nothing.
        if (old == null || old.mode() == mode) {
            return false;
        }

        bySuspect.put(suspect, new Tag(
                suspect,
                old.entityNumber(),
                old.entities(),
                old.text(),
                old.historyRevision(),
                mode
        ));
        return true;
    }

    /**
     * Forget every tag.
     */
    public void clear() {
        // Clearing releases no identities back to the pool.
        bySuspect.clear();
        byEntity.clear();
    }
}
