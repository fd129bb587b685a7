/*
 * Teleports the player back to an earlier recorded position when its interval schedule fires. Each
 * unpaused tick appends the current position to the history in SetbackState. When the schedule is
 * due and the scene pursues the configured pursuit, target picks a destination. It tries the
 * position rewindTicks back if it is within reach, or, when the pursuit allows, the newest
 * position within reach; the pick is used only if its chunk is loaded and it is passable. A
 * successful setback records a teleport pause for the tick and empties the history. The next time
 * is drawn whether or not a target was found.
 */
package italy.mlsac.net.suppression.lag.motion;

import italy.mlsac.net.suppression.chance.EngineRandom;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagTable;
import italy.mlsac.net.suppression.lag.SetbackStrength;
import italy.mlsac.net.suppression.lag.runtime.BodyCondition;
import italy.mlsac.net.suppression.lag.runtime.LagRuntime;
import italy.mlsac.net.suppression.lag.runtime.TickFrame;
import italy.mlsac.net.suppression.lag.runtime.TickLagEffect;
import italy.mlsac.net.suppression.lag.runtime.TickScene;
import italy.mlsac.net.suppression.motion.WorldPoint;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 瞬移欺骗：按注入节拍把玩家回滚至几刻前（或可达范围内最近）的位置。
 *
 * <p>处于阻断状态（滑翔、在载具上、睡眠、死亡、创造/旁观）、目标不在同一世界或超出范围、
 * 区块未加载、落脚不可穿行时不传送，但仍抽取下一节拍。
 */
public final class SetbackLag implements TickLagEffect {
    private static final Set<BodyCondition> BLOCKING = EnumSet.of(
            BodyCondition.GLIDING,
            BodyCondition.IN_VEHICLE,
            BodyCondition.SLEEPING,
            BodyCondition.DEAD,
            BodyCondition.CREATIVE_OR_SPECTATOR);

    private final LagTable table;
    private final EngineRandom random;
    private final SetbackTerrain terrain;

    public SetbackLag(LagTable table, EngineRandom random, SetbackTerrain terrain) {
        this.table = table;
        this.random = random;
        this.terrain = terrain;
    }

    @Override
    public LagKind kind() {
        return LagKind.SETBACK;
    }

    @Override
    public void advanceTick(TickScene scene) {
        TickFrame frame = scene.frame();
        SetbackStrength strength = table.setback(scene.level());
        SetbackState state = scene.runtime().setback();
        state.schedule().keepFor(frame.now(), strength.interval(), random);
        // A paused tick neither records a position nor fires, so the history holds only unpaused
        // ticks; the schedule is still refreshed above.
        if (scene.movementPaused()) {
            return;
        }
        state.history().append(frame.position());
        if (!state.schedule().due(frame.now()) || !scene.pursues(strength.pursuit())) {
            return;
        }
        target(frame, state, strength).ifPresent(target -> {
            scene.actuator().setBack(target, frame.fallBlocks());
            scene.runtime().pauses().teleported(frame.tick());
            // Clearing keeps a later setback from rewinding to a position from before this
            // teleport.
            state.history().clear();
        });
        // Also drawn when no target was found, so a miss waits a whole interval instead of
        // retrying every tick.
        state.schedule().reschedule(frame.now(), random);
    }

    @Override
    public void onInactive(LagRuntime<?> runtime) {
        runtime.setback().reset();
    }

    private Optional<WorldPoint> target(
            TickFrame frame, SetbackState state, SetbackStrength strength) {
        if (frame.holdsAnyOf(BLOCKING)) {
            return Optional.empty();
        }
        WorldPoint current = frame.position();
        // A candidate must share the current world and lie at a gap that the reach bounds admit.
        Predicate<WorldPoint> withinReach = candidate ->
                candidate.sameWorld(current) && strength.reach().admits(current.gapTo(candidate));
        Optional<WorldPoint> rewound = state.history()
                .ticksBack(strength.rewindTicks())
                .filter(withinReach);
        // The fallback scan includes the newest entry, which is the position appended this tick.
        if (rewound.isEmpty() && strength.pursuit().fallsBackWithinReach()) {
            rewound = state.history().newestMatching(withinReach);
        }
        // Chunk loading is checked before passability.
        return rewound.filter(terrain::chunkLoaded).filter(terrain::passable);
    }
}
