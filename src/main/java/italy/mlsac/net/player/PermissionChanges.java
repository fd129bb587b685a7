package italy.mlsac.net.player;

import java.util.UUID;
import java.util.function.Consumer;

/** Signals that a player's permission set changed, so derived state can be re-read. */
public interface PermissionChanges {

	/** Listen until the returned registration is closed; every signal carries the changed player. */
	Closing listen(Consumer<UUID> listener);

	/** Stops delivery when closed. */
	interface Closing {
		/**
		 * NONE returns a registration whose close does nothing, so closing it any number of times
		 * has no effect.
		 */
		void close();
	}

	/** Never signals. */
	PermissionChanges NONE = changed -> () -> {};
}
