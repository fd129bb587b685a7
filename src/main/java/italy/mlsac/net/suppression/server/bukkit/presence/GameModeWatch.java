/*
 * Mirrors each player's game mode into a shared GameModePauses set, where creative or spectator
 * adds the id and any other mode removes it. seed covers players already online when the listener
 * starts. Join and mode-change events keep the set current. Quit removes the id so a departed
 * player is not left paused.
 */
package italy.mlsac.net.suppression.server.bukkit.presence;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class GameModeWatch implements Listener {

    private final GameModePauses pauses;

    public GameModeWatch(GameModePauses pauses) {
        this.pauses = pauses;
    }

    public void seed(Collection<? extends Player> online) {
        for (Player player : online) {
            note(player.getUniqueId(), player.getGameMode());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void joined(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        note(player.getUniqueId(), player.getGameMode());
    }

    /**
     * ignoreCancelled skips switches that another handler refused, so a blocked switch never
     * changes the pause, and MONITOR runs after the other priorities to read the final outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void modeSwitched(PlayerGameModeChangeEvent event) {
        note(event.getPlayer().getUniqueId(), event.getNewGameMode());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void left(PlayerQuitEvent event) {
        pauses.resume(event.getPlayer().getUniqueId());
    }

    // Creative and spectator players have their effects paused.
    private void note(UUID suspectId, GameMode mode) {
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) {
            pauses.pause(suspectId);
        } else {
            pauses.resume(suspectId);
        }
    }
}
