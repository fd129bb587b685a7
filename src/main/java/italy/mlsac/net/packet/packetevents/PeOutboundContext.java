/*
 * Adapts a PacketEvents send event to OutboundContext. replace rewrites only destroy and passenger
 * packets, editing the event's packet in place and marking it for re-encoding. afterSend queues
 * actions in the event's post tasks.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.libs.packetevents.api.event.PacketSendEvent;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerDestroyEntities;
import italy.mlsac.net.libs.packetevents.api.wrapper.play.server.WrapperPlayServerSetPassengers;
import italy.mlsac.net.packet.EntityDestroyPacket;
import italy.mlsac.net.packet.OutboundContext;
import italy.mlsac.net.packet.OutboundPacket;
import italy.mlsac.net.packet.PassengersPacket;

final class PeOutboundContext<P extends OutboundPacket> implements OutboundContext<P> {

	private final PacketSendEvent event;
	/**
	 * This field is not final because a successful replace swaps in the rewritten packet.
	 */
	private P packet;

	PeOutboundContext(PacketSendEvent event, P packet) {
		this.event = event;
		this.packet = packet;
	}

	@Override
	public P packet() {
		return packet;
	}

	@Override
	public boolean cancelled() {
		return event.isCancelled();
	}

	@Override
	public void cancel() {
		event.setCancelled(true);
	}

	@Override
	public void replace(P rewritten) {
		if (rewritten instanceof EntityDestroyPacket destroy) {
			// A wrapper built from the event reads the outgoing packet, and its setters change
			// that same packet.
			var wrapper = new WrapperPlayServerDestroyEntities(event);
			wrapper.setEntityIds(destroy.entityNumbers());
		} else if (rewritten instanceof PassengersPacket passengers) {
			var wrapper = new WrapperPlayServerSetPassengers(event);
			wrapper.setPassengers(passengers.passengers());
		} else {
			// Any other packet type throws, leaving both the packet and the event unchanged.
			throw new IllegalArgumentException(
					rewritten.getClass().getSimpleName() + " cannot be rewritten");
		}
		// Without re-encoding, the edited wrapper values would not reach the outgoing bytes.
		event.markForReEncode(true);
		packet = rewritten;
	}

	@Override
	public void afterSend(Runnable action) {
		event.getPostTasks().add(action);
	}
}
