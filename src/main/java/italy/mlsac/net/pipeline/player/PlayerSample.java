/*
 * Snapshot of one player's state at a captured nanosecond instant. It derives views for liveness,
 * game mode code, reach, swing rate, freshness, and feet or eye position. Changes never modify a
 * sample: movedTo and interpolatedAt return new copies, and interpolatedAt also resets the pose
 * and play details.
 */
package italy.mlsac.net.pipeline.player;

import italy.mlsac.net.pipeline.geometry.Vec3;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public record PlayerSample(
        UUID player,
        UUID world,
        int entityNumber,
        long capturedAt,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        double eyeLift,
        double height,
        double width,
        double fallBlocks,
        float swingCharge,
        boolean valid,
        boolean dead,
        PlayerPosture posture,
        String handMaterial,
        Float chargeTicks,
        String playModeName,
        Double interactionRange
) {

    /**
     * A sample is no longer fresh once it is more than 250 ms old.
     */
    private static final long FRESH_WINDOW_NANOS = TimeUnit.MILLISECONDS.toNanos(250L);
    private static final String ITEM_UNSEEN = "unknown";

    public boolean alive() {
        return valid && !dead;
    }

    public int gameModeCode() {
        return GameModeCode.of(playModeName);
    }

    public double reach() {
        if (interactionRange != null) {
            return interactionRange;
        }
        int gameMode = gameModeCode();
        // An explicit interactionRange wins. Otherwise creative (code 1) gets 5.0, the other known
        // modes get 3.0, and an unrecognised or null mode gets -1.0.
        return gameMode == 1 ? 5.0 : (gameMode >= 0 ? 3.0 : -1.0);
    }

    public double swingsPerSecond() {
        if (chargeTicks == null) {
            return -1.0;
        }
        double ticks = chargeTicks;
        // The game runs at twenty ticks per second, so a charge of 10 ticks gives 2.0 swings per
        // second. A null, zero, negative, NaN or infinite charge gives -1.0.
        return Double.isFinite(ticks) && ticks > 0.0 ? 20.0 / ticks : -1.0;
    }

    public boolean freshAt(long nanos) {
        // age is negative when the sample was captured after nanos, and that fails the freshness
        // check just as an age over the window does.
        long age = nanos - capturedAt;
        return alive()
                && age >= 0L && age <= FRESH_WINDOW_NANOS
                && Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Double.isFinite(eyeLift) && Double.isFinite(height) && Double.isFinite(width)
                && Double.isFinite(fallBlocks) && Float.isFinite(swingCharge);
    }

    // Samples are immutable: moving one yields a copy at the new position.
    public PlayerSample movedTo(double newX, double newY, double newZ) {
        return new PlayerSample(player, world, entityNumber, capturedAt, newX, newY, newZ,
                yaw, pitch, eyeLift, height, width, fallBlocks, swingCharge, valid, dead,
                posture, handMaterial, chargeTicks, playModeName, interactionRange);
    }

    // Copy at a new instant and position: keeps orientation and dimensions, marks the sample alive and
    // drops pose, held item, charge, game mode and reach details.
    public PlayerSample interpolatedAt(long nanos, double newX, double newY, double newZ) {
        return new PlayerSample(player, world, entityNumber, nanos, newX, newY, newZ,
                yaw, pitch, eyeLift, height, width, fallBlocks, swingCharge, true, false,
                PlayerPosture.NEUTRAL, ITEM_UNSEEN, null, null, null);
    }

    public Vec3 feet() {
        return new Vec3(x, y, z);
    }

    public Vec3 eye() {
        return new Vec3(x, y + eyeLift, z);
    }
}
