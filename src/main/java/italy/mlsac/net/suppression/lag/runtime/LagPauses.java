package italy.mlsac.net.suppression.lag.runtime;

/**
 * Why per-tick lag must hold still, gathered in one place so the effects'
 * gates all read one truth: death until respawn, a pause window after a
 * respawn or another movement, and short windows after knockback, launches
 * and teleports in which ground state must not be used.
 */
public final class LagPauses {

    public static final int AFTER_RESPAWN_TICKS = 60;
    public static final int AFTER_MOVE_TICKS = 60;
    public static final int AFTER_KNOCKBACK_TICKS = 10;
    public static final int AFTER_LAUNCH_TICKS = 30;
    public static final int AFTER_TELEPORT_TICKS = 5;

    /**
     * This is half of Long.MIN_VALUE, so tick - NEVER cannot overflow for non-negative ticks and
     * every window stays closed.
     */
    private static final long NEVER = Long.MIN_VALUE / 2;

    private boolean awaitingRespawn;
    private long pausedUntilTick = NEVER;
    private long lastKnockbackTick = NEVER;
    private long lastLaunchTick = NEVER;
    private long lastTeleportTick = NEVER;
    private boolean launchPending;

    public synchronized void died() {
        awaitingRespawn = true;
    }

    public synchronized void respawned(long tick) {
        awaitingRespawn = false;
        pauseFor(tick, AFTER_RESPAWN_TICKS);
    }

    public synchronized void moved(long fromTick) {
        pauseFor(fromTick, AFTER_MOVE_TICKS);
    }

    public synchronized void knockedBack(long tick) {
        lastKnockbackTick = tick;
    }

    public synchronized void teleported(long tick) {
        // Taking the max keeps a later teleport's window if an older one is reported after it.
        lastTeleportTick = Math.max(lastTeleportTick, tick);
    }

    /**
     * A launch happened. Its window only opens at the next {@link #settle};
     * until then ground state stays blocked.
     */
    public synchronized void launched() {
        launchPending = true;
    }

    /** Opens a pending launch's window at the given tick. */
    public synchronized void settle(long tick) {
        if (launchPending) {
            launchPending = false;
            // LagTicker settles on every active tick before effects run, so the window opens on
            // the first active tick after the launch.
            lastLaunchTick = tick;
        }
    }

    public synchronized boolean dead() {
        return awaitingRespawn;
    }

    public synchronized boolean movementPaused(long tick) {
        // pausedUntilTick is exclusive. A respawn at tick 100 pauses ticks 100 to 159.
        return awaitingRespawn || tick < pausedUntilTick;
    }

    /**
     * Whether ground state must be ignored this tick: shortly after a
     * knockback, launch or teleport, or while a launch is still pending.
     */
    public synchronized boolean groundBlocked(long tick) {
        // The knockback and launch windows are exclusive, the teleport window inclusive. A
        // teleport at tick 50 blocks ground through tick 55, a knockback at 50 through 59.
        return tick - lastKnockbackTick < AFTER_KNOCKBACK_TICKS
                || tick - lastLaunchTick < AFTER_LAUNCH_TICKS
                || tick - lastTeleportTick <= AFTER_TELEPORT_TICKS
                || launchPending;
    }

    private void pauseFor(long fromTick, int ticks) {
        // Overlapping pauses only extend: the later end wins.
        pausedUntilTick = Math.max(pausedUntilTick, fromTick + ticks);
    }
}
