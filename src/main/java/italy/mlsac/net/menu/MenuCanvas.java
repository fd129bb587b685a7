package italy.mlsac.net.menu;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Everything a menu needs from the server.
 */
public interface MenuCanvas {

	/** Opens a fresh inventory showing the frame for the viewer. */
	void open(UUID viewer, MenuFrame frame);

	/** Repaints the viewer's already-open inventory. */
	void redraw(UUID viewer, MenuFrame frame);

	/** Closes the viewer's inventory. */
	void close(UUID viewer);

	/** Sends the viewer an already-coloured chat line. */
	void send(UUID viewer, String coloredMessage);

	/** Teleports the viewer to the suspect. */
	void teleport(UUID viewer, UUID suspect);

	/** Runs a console command on the next server tick. */
	void runConsoleNextTick(String command);

	/** Runs the given work on the viewer's thread. */
	void onViewerThread(UUID viewer, Runnable task);

	/** Every online suspect. */
	List<SuspectRow> onlineSuspects();

	/** The state of one suspect, or empty when there is none. */
	Optional<SuspectRow> suspect(UUID suspect);

	/** Whether a player is online right now. */
	boolean online(UUID player);

	/** The crystal read-out; switched off by default. */
	default CrystalReadout crystal() {
		// Implementations without a crystal need not override this. MenuDesk reads it again on
		// each checks open and each suspect fill.
		return CrystalReadout.OFF;
	}
}
