/*
 * Looks up players through Bukkit's static server accessors and wraps each match in a new
 * BukkitPlayerView, turning a null result into an empty Optional.
 */
package italy.mlsac.net.player.bukkit;

import italy.mlsac.net.player.PlayerDirectory;
import italy.mlsac.net.player.PlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Resolves players through Bukkit's live server.
 *
 * <p>`#byNamePrefix(String)` relies on `Bukkit#getPlayer(String)`, the server's own fuzzy match.</p>
 */
public final class BukkitPlayerDirectory implements PlayerDirectory {

	@Override
	public Optional<PlayerView> byId(UUID id) {
		Player player = Bukkit.getPlayer(id);
		return player == null ? Optional.empty() : Optional.of(new BukkitPlayerView(player));
	}

	@Override
	public Optional<PlayerView> byNamePrefix(String name) {
		// Bukkit's getPlayer(String) matches by name prefix, so a short name can resolve to a
		// different player than byExactName would.
		Player player = Bukkit.getPlayer(name);
		return player == null ? Optional.empty() : Optional.of(new BukkitPlayerView(player));
	}

	@Override
	public Optional<PlayerView> byExactName(String name) {
		Player player = Bukkit.getPlayerExact(name);
		return player == null ? Optional.empty() : Optional.of(new BukkitPlayerView(player));
	}

	@Override
	public List<PlayerView> online() {
		// Each call builds a fresh list of views.
		List<PlayerView> views = new ArrayList<>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			views.add(new BukkitPlayerView(player));
		}
		return views;
	}
}
