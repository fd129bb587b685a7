/*
 * Adapts a live Bukkit Player to PlayerView by delegating every call straight to the held handle,
 * so each answer reflects the player's state when it is asked.
 */
package italy.mlsac.net.player.bukkit;

import italy.mlsac.net.player.PlayerView;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

/**
 * {@link PlayerView} over a live Bukkit player.
 *
 * @param handle the live player
 */
record BukkitPlayerView(Player handle) implements PlayerView {

	@Override
	public UUID id() {
		return handle.getUniqueId();
	}

	@Override
	public String name() {
		return handle.getName();
	}

	@Override
	public boolean online() {
		return handle.isOnline();
	}

	@Override
	public boolean hasPermission(String node) {
		return handle.hasPermission(node);
	}

	@Override
	public boolean op() {
		return handle.isOp();
	}

	@Override
	public void sendMessage(String coloredText) {
		handle.sendMessage(coloredText);
	}

	@Override
	public void sendActionBar(String coloredText) {
		// The action bar goes through the Spigot API, and fromLegacyText turns legacy colour codes
		// in the text into chat components.
		handle.spigot().sendMessage(ChatMessageType.ACTION_BAR,
				TextComponent.fromLegacyText(coloredText));
	}

	@Override
	public void kick(String coloredReason) {
		handle.kickPlayer(coloredReason);
	}
}
