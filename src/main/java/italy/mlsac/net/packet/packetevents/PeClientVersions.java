/*
 * Reports a player's client version as PacketEvents knows it, by finding the player's channel and
 * then the User on that channel. Each query resolves the version again through known(). A missing
 * channel, user or version, or any placeholder constant, gives an empty result.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.protocol.player.ClientVersion;
import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.platform.GameVersion;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

final class PeClientVersions implements ClientVersions {

	private final PacketEventsAPI<?> api;

	PeClientVersions(PacketEventsAPI<?> api) {
		this.api = api;
	}

	@Override
	public Optional<GameVersion> version(UUID player) {
		// The result can still be empty if GameVersion.parse rejects the release name.
		return known(player).flatMap(version -> GameVersion.parse(version.getReleaseName()));
	}

	// The version's own enum constant name.
	@Override
	public Optional<String> versionName(UUID player) {
		return known(player).map(Enum::name);
	}

	@Override
	public OptionalInt protocol(UUID player) {
		// A missing version becomes OptionalInt.empty() instead of a default number.
		return known(player)
				.map(version -> OptionalInt.of(version.getProtocolVersion()))
				.orElse(OptionalInt.empty());
	}

	// A usable client version: present, not UNKNOWN, and not one of the
	// `_SUPPORTED_VERSIONS` range markers.
	private Optional<ClientVersion> known(UUID player) {
		var channel = api.getProtocolManager().getChannel(player);
		// A player without a channel gets no user lookup at all.
		User user = channel == null ? null : api.getProtocolManager().getUser(channel);
		var version = user == null ? null : user.getClientVersion();
		if (version == null || version == ClientVersion.UNKNOWN
				|| version.name().endsWith("_SUPPORTED_VERSIONS")) {
			return Optional.empty();
		}
		return Optional.of(version);
	}
}
