package italy.mlsac.net.player;

import java.util.UUID;

/** A handle to a player for identity and authorization checks and for delivering feedback. */
public interface PlayerView {

	/**
	 * Caches and deliveries key and re-resolve players by this id, so it must stay the same for
	 * one player.
	 */
	UUID id();

	String name();

	/** False once the player has disconnected. */
	boolean online();

	/** Whether this player holds the permission node. */
	boolean hasPermission(String node);

	/** Whether this player is a server operator. */
	boolean op();

	/** Send one chat line. */
	void sendMessage(String message);

	/** Show a line above the hotbar. */
	void sendActionBar(String message);

	/** Disconnect the player with this reason. */
	void kick(String reason);
}
