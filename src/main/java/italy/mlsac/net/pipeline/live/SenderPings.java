/*
 * Forwards every transaction-ping call to the PacketSender the supplier returns at that moment.
 * The sender is fetched on each call, not held, so whichever sender the supplier yields at call
 * time is used.
 */
package italy.mlsac.net.pipeline.live;

import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.pipeline.environment.TransactionPings;

import java.util.UUID;
import java.util.function.Supplier;

/**
 * Sends transaction pings through the current {@link PacketSender}.
 */
public final class SenderPings implements TransactionPings {

    private final Supplier<PacketSender> sender;

    public SenderPings(Supplier<PacketSender> sender) {
        this.sender = sender;
    }

    @Override
    public void send(UUID viewer, int id) {
        sender.get().sendTransactionPing(viewer, id);
    }

    @Override
    public Object route(UUID viewer) {
        // Returns an opaque route object that the caller hands back to the three-argument send.
        return sender.get().pingRoute(viewer);
    }

    @Override
    public void send(Object route, UUID viewer, int id) {
        sender.get().sendTransactionPing(route, viewer, id);
    }

    @Override
    public void openBurst() {
        // openBurst and closeBurst each fetch the sender separately, so both reach the same sender
        // only if the supplier returns the same one in between.
        sender.get().openPingBurst();
    }

    @Override
    public void closeBurst() {
        sender.get().closePingBurst();
    }
}
