package italy.mlsac.net.banimation;

import italy.mlsac.net.logbook.Logbook;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;

/**
 * Plays a ban animation on a player, then runs the ban command.
 *
 * <p>Each banned player gets a private {@link AnimationRun}, driven forward through
 * {@link #tick(UUID)}. When the script has a punish tick, the command runs at that tick
 * and the listener is told through {@link AnimationListener#detached}, while the run keeps
 * ticking without the victim's cues. Otherwise the command runs when the run finishes, fails
 * or is cut short by a quit.
 */
public final class AnimationDirector {

    /** Pushes cues at a player's client. */
    private final AnimationEffects effects;

    /** Random source for the animation's scatter. */
    private final DoubleSupplier random;

    /** Logs per-player failures without touching other runs. */
    private final Logbook log;

    /** Hears about animated bans starting, detaching and ending. */
    private final AnimationListener listener;

    /** Each currently animating player and their run; one run per player. */
    private final Map<UUID, AnimationRun> runs = new ConcurrentHashMap<>();

    /**
     * Builds a director with a no-op listener.
     *
     * @param effects renders each cue on the live client
     * @param random  scatter source, injected so tests can be deterministic
     * @param log     receives per-player failures
     */
    public AnimationDirector(AnimationEffects effects, DoubleSupplier random, Logbook log) {
        this(effects, random, log, AnimationListener.NONE);
    }

    /**
     * Builds a director that reports animated bans to {@code listener}.
     *
     * @param effects  renders each cue on the live client
     * @param random   scatter source, injected so tests can be deterministic
     * @param log      receives per-player failures
     * @param listener hears about animated bans starting, detaching and ending
     */
    public AnimationDirector(AnimationEffects effects, DoubleSupplier random, Logbook log, AnimationListener listener) {
        this.effects = effects;
        this.random = random;
        this.log = log;
        this.listener = listener;
    }

    /**
     * Starts {@code script} on {@code player}, or runs {@code command} at once when the
     * player is offline (there is no client to animate).
     *
     * @param player  the banned player
     * @param script  the animation to play
     * @param command the punishing command to run when it ends
     */
    public AnimationLaunch start(UUID player, AnimationScript script, String command) {
        // An offline player gets no stored run, so no later tick, quit or cleanup applies to them.
        if (!effects.online(player)) {
            run(command);
            return AnimationLaunch.RAN_COMMAND_NOW;
        }
        // The run is built before the map is checked. If a run already exists, this one is thrown
        // away before any effect reaches the player.
        AnimationRun run = new AnimationRun(script, command, effects.location(player), random,
            (victim, distance) -> effects.standingSpot(player, victim, distance),
            () -> effects.underCover(player));
        // putIfAbsent keeps one run per player. A second start never resets or replaces a running
        // animation.
        if (runs.putIfAbsent(player, run) != null) {
            return AnimationLaunch.ALREADY_ANIMATING;
        }
        // Close the open inventory and resync it, now and again next tick, before the items are stripped.
        if (script.unequipVictim()) {
            effects.closeInventory(player);
            effects.resyncInventory(player);
            effects.resyncInventoryNextTick(player);
        }
        // Hold them in place while the animation plays.
        if (script.holdVictimStill()) {
            effects.freeze(player, FreezeSpec.of(script));
        }
        // Stripping comes after the freeze. Its count is recorded on the run so the items can drop
        // later.
        if (script.unequipVictim()) {
            run.itemsTaken(effects.stripInventory(player));
        }
        // The listener hears of the start last, only once the run holds its items, so the first
        // tick sees the full count.
        listener.started(player, () -> tick(player));
        return AnimationLaunch.STARTED;
    }

    /**
     * Advances one player's animation by a single tick.
     *
     * @param player the animating player
     * @return {@code true} to keep ticking, {@code false} once they are done
     */
    public boolean tick(UUID player) {
        AnimationRun run = runs.get(player);
        if (run == null) {
            return false;
        }
        try {
            // Once punished, the run replays its last seen placement. An offline, unpunished
            // victim yields empty, and the run then finishes.
            Optional<Placement> current = run.punished() || !effects.online(player)
                ? Optional.empty() : effects.location(player);
            TickPlan plan = run.advance(current);
            // Cues are applied before the finish check so the final tick's lightning and drops
            // still play.
            for (AnimationCue cue : plan.cues()) {
                cue.apply(effects, player);
            }
            if (plan.finished()) {
                finish(player, run);
                return false;
            }
            // This is only reached when the plan is not finished. A punish tick at or past the
            // length falls to finish, which runs the command.
            if (run.punishesNow()) {
                return punish(player, run);
            }
            return true;
        } catch (RuntimeException failure) {
            log.severe("[Animation] Ban animation failed for " + player
                + ", running its command now", failure);
            finish(player, run);
            return false;
        }
    }

    /**
     * Ends a player's animation when they quit the server. A run that has already been
     * punished keeps going after the quit.
     */
    public void quit(UUID player) {
        AnimationRun run = runs.get(player);
        // A punished run already ran its command, so quitting only cuts short runs that have not.
        if (run != null && !run.punished()) {
            finish(player, run);
        }
    }

    /**
     * Reports whether {@code player} is in an unpunished animation that took their inventory.
     *
     * @param player the player in question
     * @return {@code true} only while a non-punished run with an unequipping script holds them
     */
    public boolean animating(UUID player) {
        AnimationRun run = runs.get(player);
        return run != null && !run.punished() && run.script().unequipVictim();
    }

    /**
     * Reports whether {@code player} is in an animation that has not punished them yet,
     * whatever its script does with their inventory.
     *
     * @param player the player in question
     * @return {@code true} while a non-punished run holds them
     */
    public boolean holds(UUID player) {
        AnimationRun run = runs.get(player);
        return run != null && !run.punished();
    }

    /**
     * Reports whether any player is mid-animation.
     *
     * @return {@code true} while at least one run is tracked
     */
    public boolean anyAnimating() {
        return !runs.isEmpty();
    }

    /**
     * Drops every run and cleans up after it (actors, held items, freeze) without running
     * any ban command.
     *
     * @return how many runs were dropped
     */
    public int abandonAll() {
        int abandoned = 0;
        // Iterates a snapshot. remove(key, value) skips runs that finished or were replaced
        // meanwhile, so each run is cleaned up only once.
        for (Map.Entry<UUID, AnimationRun> entry : Map.copyOf(runs).entrySet()) {
            if (runs.remove(entry.getKey(), entry.getValue())) {
                cleanUp(entry.getKey(), entry.getValue());
                abandoned++;
            }
        }
        return abandoned;
    }

    /** Runs the ban command at the punish tick while the run keeps ticking. */
    private boolean punish(UUID player, AnimationRun run) {
        // With no spot the run cannot go on detached. finish sees it unpunished and runs the
        // command now.
        Optional<WorldSpot> spot = effects.spot(player);
        if (spot.isEmpty()) {
            finish(player, run); // no spot to continue from: end the run and ban them now
            return false;
        }
        // Items must drop before markPunished, which counts them all as dropped and would make
        // holdsItems false.
        if (run.holdsItems()) {
            effects.dropRemainingItems(player, run.dropped(), spot.get().point());
        }
        // Marked before the command runs, so a tick or quit during the command already sees the
        // run as punished.
        run.markPunished();
        run(run.command());
        listener.detached(player, spot.get(), () -> tick(player));
        return true;
    }

    /** Removes the run, cleans up, and runs the command unless it already ran. */
    private void finish(UUID player, AnimationRun run) {
        // The two-argument remove means that only the caller who removes this exact run goes on to
        // clean up and run the command.
        if (!runs.remove(player, run)) {
            return; // already removed elsewhere
        }
        cleanUp(player, run);
        if (!run.punished()) {
            run(run.command());
        }
    }

    private void run(String command) {
        // A null or blank command is skipped, so such a run ends without punishing anyone.
        if (command != null && !command.isBlank()) {
            effects.runCommand(command);
        }
    }

    /** Ends the listener's tracking, removes actors, drops held items and releases the player. */
    private void cleanUp(UUID player, AnimationRun run) {
        listener.ended(player);
        // A punished run always ends its actors, even when the script declares none.
        if (run.script().actor().isPresent() || run.punished()) {
            effects.endActors(player);
        }
        // Items drop where the victim started, or else where they stand now. When both are
        // unknown, no items drop.
        Optional<Point> dropAt = run.start().map(Placement::point)
            .or(() -> effects.location(player).map(Placement::point));
        if (run.holdsItems()) {
            dropAt.ifPresent(point -> effects.dropRemainingItems(player, run.dropped(), point));
        }
        // Unfreezing is only asked for when the script froze the victim.
        effects.release(player, run.script().holdVictimStill());
    }
}
