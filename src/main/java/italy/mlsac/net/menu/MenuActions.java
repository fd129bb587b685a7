package italy.mlsac.net.menu;

import java.util.UUID;

/**
 * What a menu asks of the world once a click has been read.
 */
public interface MenuActions {

	/** Paints the given frame onto the viewer's open inventory. */
	void redraw(MenuFrame frame);

	/** Closes the viewer's inventory. */
	void close();

	/** Runs a button's command. */
	void runButton(ButtonCommand command);

	/** Opens the checks breakdown for the suspect. */
	void openChecks(UUID suspect);

	/** Goes back to the Suspects board. */
	void openSuspects();

	/** Teleports the viewer to the suspect. */
	void teleport(UUID suspect);

	/** Sends the viewer an already-coloured chat line. */
	void tell(String coloredMessage);

	/** Opens the kick roster on the given page. */
	void openKicks(int page);

	/** Opens one player's dossier. */
	void openHistory(MenuReaction.OpenHistory request);

	/** Opens one player's profile. */
	void openProfile(String player);
}
