/*
 * Sends each flag and each buffer-reaction lookup to whichever penalty authority the supplier
 * names at that moment. Both maps are built once with an entry for every authority, and the
 * supplier is read again on every call.
 */
package italy.mlsac.net.handoff;

import italy.mlsac.net.scoring.BufferReactions;
import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.scoring.FlagPenalties;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

/** Routes each report to the penalty authority currently selected. */
public final class AuthorityRoute implements FlagPenalties, Supplier<BufferReactions> {
    /**
     * Read on every call rather than cached, so a change of authority applies from the next flag.
     */
    private final Supplier<PenaltyAuthority> authority;
    private final Map<PenaltyAuthority, FlagPenalties> penalties = new EnumMap<>(PenaltyAuthority.class);
    private final Map<PenaltyAuthority, BufferReactions> reactions = new EnumMap<>(PenaltyAuthority.class);

    /**
     * @param authority current penalty authority
     * @param ladder legacy penalty ladder
     * @param legacyResponses legacy buffer reactions
     * @param engine suppression engine
     */
    public AuthorityRoute(Supplier<PenaltyAuthority> authority, FlagPenalties ladder,
            BufferReactions legacyResponses, SuppressionEngine engine) {
        this.authority = authority;
        penalties.put(PenaltyAuthority.LEGACY_LADDER, ladder);
        // Both suppression wrappers share this one engine, so flags and buffer changes reach the
        // same per-player state.
        penalties.put(PenaltyAuthority.SUPPRESSION_ENGINE, new SuppressionPenalties(engine));
        reactions.put(PenaltyAuthority.LEGACY_LADDER, legacyResponses);
        reactions.put(PenaltyAuthority.SUPPRESSION_ENGINE, new SuppressionBufferReactions(engine));
    }

    @Override
    public void onFlag(FlagContext flag) {
        penalties.get(authority.get()).onFlag(flag);
    }

    @Override
    public BufferReactions get() {
        // A caller that keeps the returned object keeps that authority's reactions even after a
        // later switch.
        return reactions.get(authority.get());
    }
}
