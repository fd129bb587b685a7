/*
 * Builds a fixed lookup of strengths per lag level for each lag kind. standard() makes an empty
 * table, fills one row per level through row(), and returns it. After that, the five getters only
 * read the maps by level. The maps are written only inside standard(), before the table is handed
 * out.
 */
package italy.mlsac.net.suppression.lag;

import java.util.EnumMap;
import java.util.Map;

/**
 * The force's numbers at each level, one row per level: LIGHT, MEDIUM and HEAVY,
 * ordered weakest to strongest, each row holding one strength per kind.
 */
public final class LagTable {

    /**
     * There is one EnumMap per kind, keyed by level. row() writes all five together, so a level
     * present in one map is present in every map.
     */
    private final Map<LagLevel, DelayStrength> delay = new EnumMap<>(LagLevel.class);
    private final Map<LagLevel, MissStrength> miss = new EnumMap<>(LagLevel.class);
    private final Map<LagLevel, SetbackStrength> setback = new EnumMap<>(LagLevel.class);
    private final Map<LagLevel, GroundStrength> ground = new EnumMap<>(LagLevel.class);
    private final Map<LagLevel, RotateStrength> rotate = new EnumMap<>(LagLevel.class);

    /**
     * Tables come only from standard(), which fills all three levels.
     */
    private LagTable() {
    }

    /**
     * @return the shipped table
     */
    public static LagTable standard() {
        LagTable table = new LagTable();

        // Rows grow stronger from LIGHT to HEAVY. For example, the delay base goes 100, 250, 500
        // ms, and the setback gap range shrinks from 3000-5000 ms to 500-1000 ms.
        table.row(LagLevel.LIGHT,
                new DelayStrength(100L),
                MissStrength.capped(0.50, 3),
                new SetbackStrength(new IntervalRange(3000L, 5000L), 3, new SnapReach(0.3, 3.0), Pursuit.DURING_FIGHTS),
                new GroundStrength(0.1, 10, 10, -0.2),
                new RotateStrength(new IntervalRange(3000L, 5000L), 10.0, 20.0, 3.0, Pursuit.DURING_FIGHTS));

        table.row(LagLevel.MEDIUM,
                new DelayStrength(250L),
                MissStrength.capped(0.75, 8),
                new SetbackStrength(new IntervalRange(1500L, 3000L), 5, new SnapReach(0.3, 4.0), Pursuit.DURING_FIGHTS),
                new GroundStrength(0.0, 4, 3, -0.3),
                new RotateStrength(new IntervalRange(1500L, 3000L), 20.0, 45.0, 6.0, Pursuit.DURING_FIGHTS));

        // HEAVY misses every main swing with no streak cap and its forces pursue relentlessly.
        table.row(LagLevel.HEAVY,
                new DelayStrength(500L),
                MissStrength.uncapped(1.0),
                new SetbackStrength(new IntervalRange(500L, 1000L), 10, new SnapReach(0.3, 6.0), Pursuit.RELENTLESS),
                new GroundStrength(-0.2, 2, 1, -0.5),
                new RotateStrength(new IntervalRange(500L, 1500L), 45.0, 90.0, 10.0, Pursuit.RELENTLESS));

        return table;
    }

    /**
     * Calling row() again for the same level replaces that level's earlier entry in every map.
     */
    private void row(LagLevel level, DelayStrength delayRow, MissStrength missRow, SetbackStrength setbackRow,
                     GroundStrength groundRow, RotateStrength rotateRow) {
        delay.put(level, delayRow);
        miss.put(level, missRow);
        setback.put(level, setbackRow);
        ground.put(level, groundRow);
        rotate.put(level, rotateRow);
    }

    /**
     * This returns null only for a level with no row, and standard() fills every level.
     */
    public DelayStrength delay(LagLevel level) {
        return delay.get(level);
    }

    public MissStrength miss(LagLevel level) {
        return miss.get(level);
    }

    public SetbackStrength setback(LagLevel level) {
        return setback.get(level);
    }

    public GroundStrength ground(LagLevel level) {
        return ground.get(level);
    }

    public RotateStrength rotate(LagLevel level) {
        return rotate.get(level);
    }
}
