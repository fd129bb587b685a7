package italy.mlsac.net.nametag;

import java.util.List;
import java.util.UUID;

/** One packet to send to a viewer; the pipeline writes the bytes. */
public sealed interface NametagPacket permits
        NametagPacket.SpawnTextDisplay,
        NametagPacket.SpawnArmorStand,
        NametagPacket.Metadata,
        NametagPacket.Passengers,
        NametagPacket.RelativeMove,
        NametagPacket.Teleport,
        NametagPacket.Destroy {

    /** Spawns one text display entity at the given coordinates. */
    record SpawnTextDisplay(int entityNumber, UUID uuid, double x, double y, double z) implements NametagPacket {
    }

    /** Spawns one armour stand, with the spawn packet kind matching the server's release. */
    record SpawnArmorStand(int entityNumber, UUID uuid, double x, double y, double z,
                           SpawnPacketKind kind) implements NametagPacket {
    }

    /** Sends one packet's worth of entity metadata. */
    record Metadata(int entityNumber, List<MetaEntry> entries) implements NametagPacket {

        public Metadata {
            entries = List.copyOf(entries);
        }
    }

    /** The entity ids riding a mount. */
    record Passengers(int mountNumber, List<Integer> passengerIds) implements NametagPacket {

        public Passengers {
            passengerIds = List.copyOf(passengerIds);
        }
    }

    /** Moves the entity by a delta. */
    record RelativeMove(int entityNumber, double dx, double dy, double dz) implements NametagPacket {
    }

    /** Moves the entity to an absolute position. */
    record Teleport(int entityNumber, double x, double y, double z) implements NametagPacket {
    }

    /** Removes entities by their ids. */
    record Destroy(List<Integer> entityNumbers) implements NametagPacket {

        public Destroy {
            entityNumbers = List.copyOf(entityNumbers);
        }
    }
}
