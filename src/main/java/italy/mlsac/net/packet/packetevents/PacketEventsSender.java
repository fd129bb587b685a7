/*
 * Turns the plugin's packet requests into PacketEvents wrappers and sends each one to a single
 * viewer's network channel. Every viewer is resolved through ReachableChannels, so a missing,
 * closed or uninjected channel turns the call into a no-op. Virtual-entity packets go out through
 * write with writePacketSilently and are not flushed until flush(viewer) runs. Announcements, view
 * turns and pings use sendPacket instead. Transaction pings go through the PingDelivery built from
 * the PingSendMode at construction, and that delivery calls back into writePing. Every library
 * call runs inside channels.attempt, so a runtime failure is logged rather than thrown to the
 * caller.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.manager.protocol.ProtocolManager;
import italy.mlsac.net.libs.packetevents.api.netty.buffer.ByteBufHelper;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityType;
import italy.mlsac.net.libs.packetevents.api.protocol.entity.type.EntityTypes;
import italy.mlsac.net.libs.packetevents.api.protocol.player.User;
import italy.mlsac.net.libs.packetevents.api.protocol.teleport.RelativeFlag;
import italy.mlsac.net.libs.packetevents.api.util.Vector3d;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityHeadLook;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityMetadata;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityRelativeMove;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityRelativeMoveAndRotation;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityStatus;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerEntityTeleport;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPing;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerPlayerPositionAndLook;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetPassengers;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSpawnLivingEntity;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerWindowConfirmation;
import italy.mlsac.net.packet.HeldPacket;
import italy.mlsac.net.packet.MetadataEntry;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.packet.VirtualEntity;
import italy.mlsac.net.packet.VirtualEntityType;
import italy.mlsac.net.platform.GameVersion;
import italy.mlsac.net.platform.ServerVersionRules;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

final class PacketEventsSender implements PacketSender {

	/**
	 * Every position, angle and velocity component is marked relative. The zero vectors in
	 * rotateView therefore leave the player's position and motion unchanged, and the yaw and pitch
	 * passed there are added to the current view instead of replacing it.
	 */
	private static final RelativeFlag KEEP_POSITION =
			RelativeFlag.X.or(RelativeFlag.Y).or(RelativeFlag.Z)
					.or(RelativeFlag.YAW).or(RelativeFlag.PITCH)
					.or(RelativeFlag.DELTA_X).or(RelativeFlag.DELTA_Y)
					.or(RelativeFlag.DELTA_Z);

	// Servers from this version get the ping packet; older ones carry the id
	// in a window confirmation for window 0.
	private static final GameVersion PING_PACKET_FROM = GameVersion.of(1, 17, 0);

	private final PacketEventsAPI<?> api;
	private final ServerVersionRules rules;
	private final ReachableChannels channels;
	/**
	 * One encoder is shared by all metadata updates from this sender.
	 */
	private final MetadataEncoder metadata = new MetadataEncoder();
	private final PingDelivery pings;

	PacketEventsSender(PacketEventsAPI<?> api, ServerVersionRules rules,
			ReachableChannels channels, PingSendMode pingMode) {
		this.api = api;
		this.rules = rules;
		this.channels = channels;
		// Passing writePing lets the delivery strategy decide when and on which thread a ping is
		// written, while the choice of packet stays in this class.
		this.pings = pingMode.delivery(channels, this::writePing);
	}

	@Override
	public void sendTransactionPing(UUID viewer, int id) {
		// If the viewer has no usable channel, the ping is dropped without any error.
		var channel = channels.channelOrNull(viewer);
		if (channel != null) {
			pings.deliver(channel, id);
		}
	}

	@Override
	public Object pingRoute(UUID viewer) {
		// The viewer is ignored and each call returns a new, empty route. Reusing that route
		// across sendTransactionPing calls lets routed keep the resolved channel instead of
		// looking it up every time.
		return new ChannelRoute();
	}

	@Override
	public void sendTransactionPing(Object route, UUID viewer, int id) {
		// A route that is not a ChannelRoute falls back to a full channel lookup for the viewer.
		var channel = route instanceof ChannelRoute known
				? channels.routed(known, viewer)
				: channels.channelOrNull(viewer);
		if (channel != null) {
			pings.deliver(channel, id);
		}
	}

	@Override
	public void openPingBurst() {
		// For a delivery that keeps PingDelivery's default methods, opening and closing a burst
		// does nothing.
		pings.openBurst();
	}

	@Override
	public void closePingBurst() {
		pings.closeBurst();
	}

	private void writePing(Object channel, int id) {
		// Example: a 1.17.0 or newer server gets a Ping packet with the id. A 1.16.5 server gets a
		// window-0 confirmation instead, and the id is cast to short, so 40000 is sent as -25536.
		PacketWrapper<?> ping = rules.server().atLeast(PING_PACKET_FROM)
			? new WrapperPlayServerPing(id)
			: new WrapperPlayServerWindowConfirmation(0, (short) id, false);
		channels.attempt("sending a transaction ping", () -> protocol().sendPacket(channel, ping));
	}

	@Override
	public void spawnVirtual(UUID viewer, VirtualEntity entity) {
		write(viewer, spawnPacket(entity, 0F));
	}

	@Override
	public void spawnVirtualFacing(UUID viewer, VirtualEntity entity, float yaw) {
		write(viewer, spawnPacket(entity, yaw));
	}

	@Override
	public void announceEntity(UUID viewer, VirtualEntity entity) {
		// Unlike spawnVirtual, this uses announce, which sends and flushes right away.
		announce(viewer, spawnPacket(entity, 0F));
	}

	@Override
	public void announceMove(UUID viewer, int entityNumber, double dx, double dy,
							 double dz, float yaw, float pitch, boolean onGround) {
		announce(viewer, new WrapperPlayServerEntityRelativeMoveAndRotation(
				entityNumber, dx, dy, dz, yaw, pitch, onGround));
	}

	@Override
	public void announceRemoval(UUID viewer, int... entityNumbers) {
		// When each destroy packet carries only one id, one packet is sent per id, and an empty
		// array sends nothing. Otherwise a single packet carries a copy of the array, so later
		// changes to the caller's array cannot alter it.
		if (rules.destroyCarriesSingleId()) {
			for (int id : entityNumbers) {
				announce(viewer, new WrapperPlayServerDestroyEntities(id));
			}
		} else {
			announce(viewer, new WrapperPlayServerDestroyEntities(entityNumbers.clone()));
		}
	}

	/**
	 * Armor stands use the living-entity spawn packet when the server rules call for it, and that
	 * path ignores yaw, so spawnVirtualFacing does not turn them. All other cases send a generic
	 * spawn with pitch 0, the given yaw as both body and head yaw, data 0 and zero velocity.
	 */
	private PacketWrapper<?> spawnPacket(VirtualEntity entity, float yaw) {
		var at = new Vector3d(entity.x(), entity.y(), entity.z());
		if (entity.type() == VirtualEntityType.ARMOR_STAND
				&& rules.spawnLivingEntityPacket()) {
			return new WrapperPlayServerSpawnLivingEntity(entity.entityNumber(),
					entity.uuid(), EntityTypes.ARMOR_STAND, at, 0F, 0F, 0F,
					new Vector3d(0, 0, 0), List.of());
		}
		return new WrapperPlayServerSpawnEntity(entity.entityNumber(),
				Optional.of(entity.uuid()), entityType(entity.type()), at, 0F, yaw, yaw,
				0, Optional.of(new Vector3d(0, 0, 0)));
	}

	private static EntityType entityType(VirtualEntityType type) {
		// This switch has no default, so adding a VirtualEntityType constant will not compile
		// until it is mapped here.
		return switch (type) {
			case ARMOR_STAND -> EntityTypes.ARMOR_STAND;
			case WARDEN -> EntityTypes.WARDEN;
			case BLOCK_DISPLAY -> EntityTypes.BLOCK_DISPLAY;
			case TEXT_DISPLAY -> EntityTypes.TEXT_DISPLAY;
		};
	}

	@Override
	public void updateVirtualMetadata(UUID viewer, int entityNumber,
									  List<MetadataEntry> entries) {
		// The entries are encoded again on every call.
		write(viewer, new WrapperPlayServerEntityMetadata(entityNumber, metadata.encode(entries)));
	}

	@Override
	public void setPassengers(UUID viewer, int mountNumber, int[] passengers) {
		write(viewer, new WrapperPlayServerSetPassengers(mountNumber, passengers.clone()));
	}

	@Override
	public void destroyVirtual(UUID viewer, int... entityNumbers) {
		if (rules.destroyCarriesSingleId()) {
			for (int id : entityNumbers) {
				write(viewer, new WrapperPlayServerDestroyEntities(id));
			}
		} else {
			write(viewer, new WrapperPlayServerDestroyEntities(entityNumbers.clone()));
		}
	}

	@Override
	public void moveVirtual(UUID viewer, int entityNumber, double dx, double dy, double dz) {
		// The entity is always reported as not on the ground.
		write(viewer, new WrapperPlayServerEntityRelativeMove(entityNumber, dx, dy, dz, false));
	}

	@Override
	public void moveVirtualFacing(UUID viewer, int entityNumber,
								  double dx, double dy, double dz, float yaw) {
		// Here the entity is reported on the ground with pitch 0. The body rotation in this packet
		// does not turn the head, so a head-look packet with the same yaw is written after it.
		write(viewer, new WrapperPlayServerEntityRelativeMoveAndRotation(
				entityNumber, dx, dy, dz, yaw, 0F, true));
		write(viewer, new WrapperPlayServerEntityHeadLook(entityNumber, yaw));
	}

	@Override
	public void moveVirtualLooking(UUID viewer, int entityNumber,
								   double dx, double dy, double dz, float yaw, float pitch) {
		write(viewer, new WrapperPlayServerEntityRelativeMoveAndRotation(
				entityNumber, dx, dy, dz, yaw, pitch, false));
	}

	@Override
	public void teleportVirtualLooking(UUID viewer, int entityNumber,
									   double x, double y, double z, float yaw, float pitch) {
		// This sets an absolute position and facing, unlike the relative moves above.
		write(viewer, new WrapperPlayServerEntityTeleport(
				entityNumber, new Vector3d(x, y, z), yaw, pitch, false));
	}

	@Override
	public void playVirtualEvent(UUID viewer, int entityNumber, byte event) {
		write(viewer, new WrapperPlayServerEntityStatus(entityNumber, event));
	}

	@Override
	public void teleportVirtual(UUID viewer, int entityNumber, double x, double y, double z) {
		write(viewer, new WrapperPlayServerEntityTeleport(
				entityNumber, new Vector3d(x, y, z), 0F, 0F, false));
	}

	@Override
	public void rotateView(UUID player, float yaw, float pitch, int warpSequence) {
		var channel = channels.channelOrNull(player);
		if (channel == null) {
			return;
		}
		channels.attempt("turning a player's view", () -> protocol().sendPacket(channel,
				new WrapperPlayServerPlayerPositionAndLook(warpSequence,
						new Vector3d(0, 0, 0), new Vector3d(0, 0, 0),
						yaw, pitch, KEEP_POSITION)));
	}

	@Override
	public void replay(HeldPacket held) {
		// Only HeldBuffer payloads are handled, and only when settle() returns true. If the
		// channel still carries traffic, the bytes are fed back in silently so the inbound
		// listeners do not see them a second time. Otherwise the buffer is released so it does not
		// leak.
		if (held.payload() instanceof HeldBuffer buffer && held.settle()) {
			if (channels.carries(buffer.channel())) {
				channels.attempt("releasing a held packet",
						() -> protocol().receivePacketSilently(buffer.channel(), buffer.buffer()));
			} else {
				ByteBufHelper.release(buffer.buffer());
			}
		}
	}

	@Override
	public void discard(HeldPacket held) {
		// Releases the cloned buffer without replaying it, under the same settle() gate as replay.
		if (held.payload() instanceof HeldBuffer buffer && held.settle()) {
			ByteBufHelper.release(buffer.buffer());
		}
	}

	@Override
	public boolean onNetworkThread(UUID player, Runnable task) {
		// Returns false if the player has no usable channel or if the hand-off is refused.
		return channels.runOnLoop(player, task);
	}

	@Override
	public boolean reachable(UUID player) {
		return channels.channelOrNull(player) != null;
	}

	@Override
	public void flush(UUID viewer) {
		// Pushes out the packets that write queued for this viewer without flushing.
		var channel = channels.channelOrNull(viewer);
		if (channel == null) {
			return;
		}
		channels.attempt("flushing packets", () -> {
			// Looks up the User inside attempt, so a failed lookup is logged and a null User skips
			// the flush.
			User user = protocol().getUser(channel);
			if (user != null) {
				user.flushPackets();
			}
		});
	}

	private void announce(UUID viewer, PacketWrapper<?> packet) {
		var channel = channels.channelOrNull(viewer);
		if (channel != null) {
			channels.attempt("sending a virtual entity packet", () -> protocol().sendPacket(channel, packet));
		}
	}

	private void write(UUID viewer, PacketWrapper<?> packet) {
		var channel = channels.channelOrNull(viewer);
		if (channel != null) {
			channels.attempt("writing a virtual entity packet", () -> protocol().writePacketSilently(channel, packet));
		}
	}

	/**
	 * The manager is fetched from the API on every use and never cached.
	 */
	private ProtocolManager protocol() {
		return api.getProtocolManager();
	}
}
