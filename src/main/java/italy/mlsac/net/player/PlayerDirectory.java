package italy.mlsac.net.player;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Resolves players by id or by name. */
public interface PlayerDirectory {

	/** The player with this id, if available. */
	Optional<PlayerView> byId(UUID id);

	/** A player whose name matches the given prefix. */
	Optional<PlayerView> byNamePrefix(String prefix);

	/** The exact name match only. */
	Optional<PlayerView> byExactName(String name);

	/** Everyone online right now. */
	List<PlayerView> online();
}
