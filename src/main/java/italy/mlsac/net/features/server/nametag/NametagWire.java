package italy.mlsac.net.features.server.nametag;

import italy.mlsac.net.nametag.MetaEntry;
import italy.mlsac.net.nametag.MetaValue;
import italy.mlsac.net.nametag.NametagPacket;
import italy.mlsac.net.packet.MetadataEntry;
import italy.mlsac.net.packet.PacketSender;
import italy.mlsac.net.packet.VirtualEntity;
import italy.mlsac.net.packet.VirtualEntityType;
import italy.mlsac.net.text.LegacyColorizer;
import italy.mlsac.net.workload.WorkloadCounters;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Turns the hologram packets of {@link italy.mlsac.net.nametag} into per-viewer virtual
 * packets.
 */
public final class NametagWire {

    private final PacketSender sender;

    private final LegacyColorizer colors;

    private final WorkloadCounters counters;

    /**
     * @param sender  writes the virtual packets
     * @param colors  renders the `§` text stands hold as colors
     */
    public NametagWire(PacketSender sender, LegacyColorizer colors) {
        this(sender, colors, new WorkloadCounters());
    }

    /**
     * @param sender   writes the virtual packets
     * @param colors   renders the `§` text stands hold as colors
     * @param counters meters the packets written and what writing them costs
     */
    public NametagWire(PacketSender sender, LegacyColorizer colors, WorkloadCounters counters) {
        this.sender = sender;
        this.colors = colors;
        this.counters = counters;
    }

    /**
     * Sends packets to one viewer, in order, and flushes once at the end. The number of packets
     * and the time spent are added to the counters.
     */
    public void send(UUID viewer, List<NametagPacket> packets) {
        // An empty list writes nothing, does not flush and leaves the counters untouched.
        if (packets.isEmpty()) {
            return;
        }

        long start = System.nanoTime();

        // Written in list order, so a spawn listed before its metadata and passengers reaches the
        // viewer first.
        for (NametagPacket packet : packets) {
            write(viewer, packet);
        }

        // One flush for the whole batch rather than one per packet.
        this.sender.flush(viewer);

        // Counted only after every write and the flush return. If a write throws, this batch is
        // not counted.
        this.counters.hologramPacketsWritten(packets.size());
        // The measured time includes the flush.
        this.counters.hologramWork(System.nanoTime() - start);
    }

    private void write(UUID viewer, NametagPacket packet) {
        // A packet type not matched below is written as nothing.
        if (packet instanceof NametagPacket.SpawnTextDisplay spawn) {
            this.sender.spawnVirtual(
                    viewer,
                    new VirtualEntity(spawn.entityNumber(), spawn.uuid(), VirtualEntityType.TEXT_DISPLAY, spawn.x(), spawn.y(), spawn.z())
            );
        }
        else if (packet instanceof NametagPacket.SpawnArmorStand spawn) {
            this.sender.spawnVirtual(
                    viewer,
                    new VirtualEntity(spawn.entityNumber(), spawn.uuid(), VirtualEntityType.ARMOR_STAND, spawn.x(), spawn.y(), spawn.z())
            );
        }
        else if (packet instanceof NametagPacket.Metadata metadata) {
            this.sender.updateVirtualMetadata(
                    viewer,
                    metadata.entityNumber(),
                    metadata.entries().stream().map(this::entry).toList()
            );
        }
        else if (packet instanceof NametagPacket.Passengers passengers) {
            this.sender.setPassengers(
                    viewer,
                    passengers.mountNumber(),
                    passengers.passengerIds().stream().mapToInt(Integer::intValue).toArray()
            );
        }
        else if (packet instanceof NametagPacket.RelativeMove move) {
            // RelativeMove carries deltas; Teleport below carries absolute coordinates.
            this.sender.moveVirtual(viewer, move.entityNumber(), move.dx(), move.dy(), move.dz());
        }
        else if (packet instanceof NametagPacket.Teleport teleport) {
            this.sender.teleportVirtual(viewer, teleport.entityNumber(), teleport.x(), teleport.y(), teleport.z());
        }
        else if (packet instanceof NametagPacket.Destroy destroy) {
            this.sender.destroyVirtual(viewer, destroy.entityNumbers().stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /** Entries map kind-for-kind, except text, which is colorized on its way to the wire. */
    private MetadataEntry entry(MetaEntry entry) {
        int index = entry.index();

        MetaValue value = entry.value();

        if (value instanceof MetaValue.ByteValue byteValue) {
            return new MetadataEntry.ByteValue(index, byteValue.value());
        }

        if (value instanceof MetaValue.IntValue intValue) {
            return new MetadataEntry.IntValue(index, intValue.value());
        }

        if (value instanceof MetaValue.FloatValue floatValue) {
            return new MetadataEntry.FloatValue(index, floatValue.value());
        }

        if (value instanceof MetaValue.BooleanValue booleanValue) {
            return new MetadataEntry.BooleanValue(index, booleanValue.value());
        }

        if (value instanceof MetaValue.Vector3fValue vectorValue) {
            return new MetadataEntry.VectorValue(index, vectorValue.x(), vectorValue.y(), vectorValue.z());
        }

        if (value instanceof MetaValue.TextValue textValue) {
            // stands hold the uncolored `§` text; it is colorized only here
            return new MetadataEntry.TextValue(index, this.colors.colorize(textValue.sectionSignText()));
        }

        // This is the only kind left. Any kind not handled above fails here with
        // ClassCastException.
        MetaValue.OptionalTextValue optionalText = (MetaValue.OptionalTextValue) value;

        // The optional text is always sent as present, colorized like plain text.
        return new MetadataEntry.OptionalTextValue(index, Optional.of(this.colors.colorize(optionalText.sectionSignText())));
    }

}
