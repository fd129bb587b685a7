/*
 * Runnable that runs a task only while a player is online. As a repeat, the first run that finds
 * the player offline cancels the bound ticket and calls onRetired. whileOnline is the one-shot
 * form of the same check.
 */
package italy.mlsac.net.schedule.bukkit;

import italy.mlsac.net.schedule.TaskTicket;

import java.util.UUID;

import org.bukkit.Bukkit;

final class PlayerBoundRepeat implements Runnable {

    private final UUID player;
    private final Runnable task;
    private final Runnable onRetired;
    /**
     * Marked volatile so that a ticket set by bind on one thread is visible to run on another.
     */
    private volatile TaskTicket handle;

    PlayerBoundRepeat(UUID player, Runnable task, Runnable onRetired) {
        this.player = player;
        this.task = task;
        this.onRetired = onRetired;
    }

    void bind(TaskTicket handle) {
        this.handle = handle;
    }

    static void whileOnline(UUID player, Runnable task, Runnable whenGone) {
        if (Bukkit.getPlayer(player) != null) {
            task.run();
        } else {
            whenGone.run();
        }
    }

    @Override
    public void run() {
        if (Bukkit.getPlayer(player) != null) {
            task.run();
            return;
        }
        // Player went offline: stop repeating and notify once.
        var bound = handle;
        if (bound != null) {
            bound.cancel();
        }
        onRetired.run();
    }
}
