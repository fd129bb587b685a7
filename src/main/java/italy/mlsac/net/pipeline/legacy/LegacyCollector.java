package italy.mlsac.net.pipeline.legacy;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.environment.BackendAvailability;
import italy.mlsac.net.pipeline.environment.DetectionSwitches;
import italy.mlsac.net.pipeline.environment.LegacyWindowSink;
import italy.mlsac.net.pipeline.environment.PlayerStanding;
import italy.mlsac.net.pipeline.turn.PlayerTurn;
import italy.mlsac.net.pipeline.turn.TurnEpoch;
import italy.mlsac.net.pipeline.turn.TurnPart;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one legacy combat model per player and hands full rotation windows to the sink.
 *
 * <p>A fight begins with a hit and ends once more than 40 ticks have passed without another one.
 * Players with the legacy model off, exempt players, excluded regions, invalid players and Bedrock
 * sessions are not modelled.</p>
 */
public final class LegacyCollector {

    private final DetectionSwitches switches;
    private final BackendAvailability backend;
    private final PlayerStanding standing;
    private final LegacyWindowSink sink;

    /** One state per fighter, created on first tick or attack and dropped by {@link #forget}. */
    private final Map<UUID, LegacyCombat> states = new ConcurrentHashMap<>();

    /** Advanced on every {@link #forget}/{@link #forgetAll}. */
    private final TurnEpoch epoch;

    public LegacyCollector(final DetectionSwitches tagSwitches, final BackendAvailability tagBackend,
                           final PlayerStanding tagStanding, final LegacyWindowSink tagSink) {
        // This creates a private epoch that no other component shares.
        this(tagSwitches, tagBackend, tagStanding, tagSink, new TurnEpoch());
    }

    public LegacyCollector(final DetectionSwitches tagSwitches, final BackendAvailability tagBackend,
                           final PlayerStanding tagStanding, final LegacyWindowSink tagSink, final TurnEpoch tagEpoch) {
        this.epoch = tagEpoch;
        this.switches = tagSwitches;
        this.backend = tagBackend;
        this.standing = tagStanding;
        this.sink = tagSink;
    }

    /**
     * Advances one tick for the fighter.
     *
     * @param tagPlayer the fighter.
     */
    public void gameTick(final UUID tagPlayer) {
        gameTick(tagPlayer, false, null);
    }

    /**
     * {@link #gameTick(UUID)} for a caller that has already settled who is online.
     *
     * @param tagPlayer the fighter.
     * @param tagOnline whether the caller already knows the player is online.
     * @param tagTurn the turn caching the model, or null to read it from the map.
     */
    public void gameTick(final UUID tagPlayer, final boolean tagOnline, final PlayerTurn tagTurn) {
        // The global switches are checked before any map access or state creation.
        if (!this.switches.detectionEnabled() || !this.backend.usable()) {
            return;
        }
        final LegacyCombat known = tagTurn == null
                ? null : (LegacyCombat) tagTurn.part(TurnPart.LEGACY_COMBAT);
        final LegacyCombat state;
        if (known != null) {
            state = known;
        } else {
            state = this.states.get(tagPlayer);
            // The looked-up state, possibly null, is cached on the turn.
            if (tagTurn != null) {
                tagTurn.keep(TurnPart.LEGACY_COMBAT, state);
            }
        }
        // Bedrock fighters and fighters with the legacy model off are not aged.
        if (state != null && (state.bedrock() || !this.switches.legacyEnabledFor(tagPlayer))) {
            // The per-player switch is read on every tick, so turning it off freezes the fight
            // clock rather than resetting it.
            return;
        }
        // A caller that already knows the player is online skips this validity check.
        if (!tagOnline && !this.standing.valid(tagPlayer)) {
            return;
        }
        // A player the operator exempts is not modelled.
        if (this.standing.exempt(tagPlayer)) {
            return;
        }
        // A state is created only after every gate has passed.
        final LegacyCombat aging = state != null ? state : stateOf(tagPlayer);
        // This is re-checked because a state just created may be Bedrock.
        if (!aging.bedrock() && this.switches.legacyEnabledFor(tagPlayer)) {
            aging.gameTick();
        }
    }

    /**
     * Starts or extends a fight for the attacking player.
     *
     * @param tagPlayer the player that attacked.
     */
    public void attackedPlayer(final UUID tagPlayer) {
        // Reason the hit is ignored, or null if it counts.
        final String blocked = !this.switches.legacyEnabledFor(tagPlayer) ? "ultra-mode"
                : !this.switches.detectionEnabled() ? "detection-off"
                : this.standing.exempt(tagPlayer) ? "bypass-permission"
                : this.standing.zoneExcluded(tagPlayer) ? "disabled-region"
                : !this.standing.valid(tagPlayer) ? "player-invalid" : null;
        // Only the first matching reason is counted, so the order of the checks decides which
        // counter grows.
        if (blocked != null) {
            DebugTally.count("legacy.hit-skipped." + blocked);
            DebugTally.trace(tagPlayer, () -> "Pro/Mini ignore the hit: " + blocked);
            return;
        }
        // A state is created even for Bedrock players, so the Bedrock flag is stored for later
        // ticks and rotations.
        final LegacyCombat state = stateOf(tagPlayer);
        // Bedrock is left untouched: no fight starts for it just because it attacked.
        if (state.bedrock()) {
            DebugTally.count("legacy.hit-skipped.bedrock");
            return;
        }
        DebugTally.count("legacy.hit");
        state.attackedPlayer();
    }

    /**
     * Evaluates one rotation during a fight and dispatches the window whenever one becomes due.
     *
     * @param tagPlayer the player that rotated.
     * @param tagYaw the yaw in degrees.
     * @param tagPitch the pitch in degrees.
     */
    public void rotation(final UUID tagPlayer, final float tagYaw, final float tagPitch) {
        // No state is created here, so rotations before the first tick or hit are dropped.
        if (!this.switches.legacyEnabledFor(tagPlayer) || !this.switches.detectionEnabled()
                || !this.standing.valid(tagPlayer) || this.standing.exempt(tagPlayer)) {
            return;
        }
        final LegacyCombat state = this.states.get(tagPlayer);
        if (state == null || !state.engagedInFight() || state.bedrock() || this.standing.zoneExcluded(tagPlayer)) {
            return;
        }
        if (!this.backend.usable()) {
            DebugTally.count("legacy.fight-rotation-dropped.backend-not-usable");
            return;
        }
        // The window advances even when it is later dropped for lack of a backend client.
        final List<LegacyDelta> window = state.rotate(tagYaw, tagPitch);
        if (!window.isEmpty()) {
            if (!this.backend.clientPresent()) {
                DebugTally.count("legacy.window-dropped.no-backend-client");
                return;
            }
            DebugTally.count("legacy.window");
            // Encoding is deferred to the sink. The window is a copy made by rotate, so later
            // rotations do not change it.
            this.sink.encodeAndAccept(tagPlayer, () -> LegacyWindowEncoder.encode(window));
        }
    }

    /**
     * A teleport resets the fighter's analyzer and clears its window.
     *
     * @param tagPlayer the player that moved.
     */
    public void teleported(final UUID tagPlayer) {
        // Animating players are left untouched.
        if (this.standing.animating(tagPlayer)) {
            // This check runs before the switches, so animating players return early whatever the
            // switches say.
            return;
        }
        if (!this.switches.legacyEnabledFor(tagPlayer) || !this.switches.detectionEnabled()
                || this.standing.exempt(tagPlayer) || !this.standing.valid(tagPlayer)) {
            return;
        }
        final LegacyCombat state = this.states.get(tagPlayer);
        if (state != null) {
            state.teleported();
        }
    }

    /**
     * Reports whether the fighter is currently in combat.
     *
     * @param tagPlayer the player that attacked.
     * @return true if the fighter is still within the combat deadline, false otherwise.
     */
    public boolean inFight(final UUID tagPlayer) {
        final LegacyCombat state = this.states.get(tagPlayer);
        // A fighter never seen is reported as not in a fight.
        return state != null && state.engagedInFight();
    }

    /**
     * Reports a snapshot of the fighter's rotation history.
     *
     * @param tagPlayer the player whose history is wanted.
     * @return the accumulated rotation deltas, empty if the fighter was never seen.
     */
    public List<LegacyDelta> history(final UUID tagPlayer) {
        final LegacyCombat state = this.states.get(tagPlayer);
        // This is either an immutable empty list or a fresh copy, so callers cannot change the
        // stored history.
        return state == null ? List.of() : state.history();
    }

    /**
     * Forgets one fighter entirely - its model <em>and</em> whatever it accumulated.
     *
     * @param tagPlayer the player to forget.
     */
    public void forget(final UUID tagPlayer) {
        this.states.remove(tagPlayer);
        this.epoch.advance();
    }

    /**
     * Forgets every fighter in one go.
     */
    public void forgetAll() {
        this.states.clear();
        this.epoch.advance();
    }

    /**
     * The Bedrock flag is read once, at creation, and stays fixed for the life of the state.
     */
    private LegacyCombat stateOf(final UUID tagPlayer) {
        LegacyCombat state = this.states.get(tagPlayer);
        if (state == null) {
            state = new LegacyCombat(this.standing.bedrock(tagPlayer));
            final LegacyCombat prior = this.states.putIfAbsent(tagPlayer, state);
            if (prior != null) {
                state = prior;
            }
        }
        return state;
    }

}
