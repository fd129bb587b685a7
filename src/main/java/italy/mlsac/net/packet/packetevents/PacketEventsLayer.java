/*
 * Builds the PacketEvents-backed packet layer. It resolves the server version and creates one
 * dispatcher per ListenerOrder. All dispatchers share one set of inbound and outbound decoders and
 * one fault log, and each is registered with PacketEvents at a matching priority. Listeners added
 * through onInbound and onOutbound go to the dispatcher for the requested order. The sender,
 * client versions and server version are built once in the constructor and returned as is, and
 * close unregisters the dispatchers from the event manager.
 */
package italy.mlsac.net.packet.packetevents;

import italy.mlsac.net.console.PluginLog;
import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerCommon;
import italy.mlsac.net.libs.packetevents.api.event.PacketListenerPriority;
import italy.mlsac.net.packet.ClientVersions;
import italy.mlsac.net.packet.InboundListener;
import italy.mlsac.net.packet.InboundPacket;
import italy.mlsac.net.packet.ListenerOrder;
import italy.mlsac.net.packet.OutboundListener;
import italy.mlsac.net.packet.OutboundPacket;
import italy.mlsac.net.packet.PacketLayer;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.packet.Registration;
import italy.mlsac.net.platform.GameVersion;
import italy.mlsac.net.platform.ServerVersionRules;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The public entry to the PacketEvents seam, exposed as a {@link PacketLayer}.
 *
 * <p>One listener is registered per {@link ListenerOrder} phase for the
 * instance's lifetime; {@link #close()} unregisters them all.
 */
public final class PacketEventsLayer implements PacketLayer, AutoCloseable {

    private final PacketEventsAPI<?> api;
    private final GameVersion serverVersion;
    /**
     * Filled for every ListenerOrder constant in the constructor, so a lookup by any non-null
     * order finds a dispatcher.
     */
    private final Map<ListenerOrder, OrderedDispatch> dispatches = new EnumMap<>(ListenerOrder.class);
    /**
     * Holds the handles returned by registerListener, which close passes back to
     * unregisterListener.
     */
    private final List<PacketListenerCommon> registered = new ArrayList<>();
    private final PacketSender sender;
    private final ClientVersions clients;

    /**
     * @param fallbackVersion server version used when the reported one is
     *            unreadable.
     */
    public PacketEventsLayer(PacketEventsRuntime runtime, GameVersion fallbackVersion, PluginLog log) {
        this.api = runtime.api();
        // Falls back when the server's release name does not parse.
        this.serverVersion = GameVersion.parse(api.getServerManager().getVersion().getReleaseName())
                .orElse(fallbackVersion);
        InboundDecoders inbound = new InboundDecoders();
        OutboundDecoders outbound = new OutboundDecoders();
        PacketFaultLog faults = new PacketFaultLog(log);
        for (ListenerOrder order : ListenerOrder.values()) {
            // Each phase gets its own dispatcher, so listeners added for one order run only at
            // that order's priority; System::nanoTime supplies its clock.
            OrderedDispatch dispatch = new OrderedDispatch(inbound, outbound, faults, System::nanoTime);
            dispatches.put(order, dispatch);
            registered.add(api.getEventManager().registerListener(dispatch, priorityOf(order)));
        }
        // The sender's version rules are built from the resolved server version, fallback
        // included.
        this.sender = new PacketEventsSender(api, new ServerVersionRules(serverVersion),
                new ReachableChannels(new PacketEventsChannels(api), faults),
                PingSendMode.fromSystemProperty());
        this.clients = new PeClientVersions(api);
    }

    @Override
    public <P extends InboundPacket> Registration onInbound(Class<P> type, ListenerOrder order,
            InboundListener<P> listener) {
        // A null order makes the map return null and this call throw NullPointerException.
        return dispatches.get(order).addInbound(type, listener);
    }

    @Override
    public <P extends OutboundPacket> Registration onOutbound(Class<P> type, ListenerOrder order,
            OutboundListener<P> listener) {
        return dispatches.get(order).addOutbound(type, listener);
    }

    @Override
    public PacketSender sender() {
        return sender;
    }

    @Override
    public ClientVersions clients() {
        return clients;
    }

    @Override
    public GameVersion serverVersion() {
        return serverVersion;
    }

    /** Unregisters every listener this layer registered. */
    @Override
    public void close() {
        for (PacketListenerCommon listener : registered) {
            api.getEventManager().unregisterListener(listener);
        }
        // Clearing the list makes a second close do nothing instead of unregistering the same
        // handles again.
        registered.clear();
    }

    /**
     * PacketEvents runs lower priorities first and MONITOR last, so EARLY maps to LOWEST and
     * OBSERVE to MONITOR to keep ListenerOrder's sequence.
     */
    private static PacketListenerPriority priorityOf(ListenerOrder order) {
        return switch (order) {
            case EARLY -> PacketListenerPriority.LOWEST;
            case NORMAL -> PacketListenerPriority.NORMAL;
            case LATE -> PacketListenerPriority.HIGHEST;
            case OBSERVE -> PacketListenerPriority.MONITOR;
        };
    }
}
