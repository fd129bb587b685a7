package italy.mlsac.net.menu;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The viewer state: which menu each viewer is showing, and which viewers are
 * waiting on a board that is still loading. The loading tickets keep a stale
 * fill from landing after a newer open.
 */
final class MenuSessions {

	/** What each viewer has open, so a click is read against the right menu. */
	private final Map<UUID, OpenMenu> shown = new ConcurrentHashMap<>();

	/** A ticket is handed to each viewer that has a board still loading. */
	private final Map<UUID, Long> loadingTickets = new ConcurrentHashMap<>();

	/**
	 * The counter only rises, so an older ticket never equals a newer one.
	 */
	private final AtomicLong ticketCounter = new AtomicLong();

	/** Marks the viewer as waiting on a fresh board and takes the fill ticket for it. */
	long awaitRender(UUID viewer) {
		long ticket = ticketCounter.incrementAndGet();
		// Replaces any earlier ticket for the viewer.
		loadingTickets.put(viewer, ticket);
		return ticket;
	}

	/** Whether the viewer is still waiting on the board behind this ticket, which it then leaves. */
	boolean finishLoading(UUID viewer, long ticket) {
		// Removes only when the stored ticket still matches. A stale ticket returns false and
		// leaves the newer one in place.
		return loadingTickets.remove(viewer, ticket);
	}

	void show(UUID viewer, OpenMenu menu) {
		shown.put(viewer, menu);
	}

	Optional<OpenMenu> showing(UUID viewer) {
		return Optional.ofNullable(shown.get(viewer));
	}

	void hide(UUID viewer) {
		shown.remove(viewer);
	}

	/** Whether the viewer has a menu open or still loading. */
	boolean involves(UUID viewer) {
		// True while a board is loading even though nothing is shown yet.
		return shown.containsKey(viewer) || loadingTickets.containsKey(viewer);
	}

	/** Drops every record of the viewer: their screen and any board they were waiting on. */
	void drop(UUID viewer) {
		shown.remove(viewer);
		loadingTickets.remove(viewer);
	}
}
