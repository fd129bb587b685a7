/*
 * Looks up what is known of each player's client: game version, version name and protocol number,
 * each possibly absent. rules() builds ClientVersionRules from version(), and NONE answers empty
 * for every player.
 */
package italy.mlsac.net.packet;

import italy.mlsac.net.platform.ClientVersionRules;
import italy.mlsac.net.platform.GameVersion;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

/** Per-player client protocol knowledge. */
public interface ClientVersions {

	Optional<GameVersion> version(UUID player);

	Optional<String> versionName(UUID player);

	OptionalInt protocol(UUID player);

	default ClientVersionRules rules(UUID player) {
		return new ClientVersionRules(version(player));
	}

	ClientVersions NONE = new ClientVersions() {
		@Override
		public Optional<GameVersion> version(UUID player) {
			return Optional.empty();
		}

		@Override
		public Optional<String> versionName(UUID player) {
			return Optional.empty();
		}

		@Override
		public OptionalInt protocol(UUID player) {
			return OptionalInt.empty();
		}
	};
}
