package italy.mlsac.net.nametag;

import java.util.List;

/**
 * How tag entities are destroyed alongside a server destroy: appended to the server's own packet,
 * or, for the release that takes a single id per destroy packet, sent separately one per tag.
 */
public enum DestroyStyle {

    /** Joined to the server's own destroy packet, which is rewritten. */
    APPEND_TO_SERVER_PACKET {
        @Override
        DestroyReaction react(List<Integer> tagIds) {
            return new DestroyReaction(tagIds, List.of());
        }
    },

    /** One {@code DESTROY_ENTITIES} per tag entity. */
    SEPARATE_PACKET_PER_TAG {
        @Override
        DestroyReaction react(List<Integer> tagIds) {
            return new DestroyReaction(List.of(),
                    tagIds.stream().map(id -> (NametagPacket) new NametagPacket.Destroy(List.of(id))).toList());
        }
    };

    /** The style for a server release. */
    public static DestroyStyle forServer(GameRelease server) {
        return server.equals(GameRelease.SINGLE_ID_DESTROY)
                ? SEPARATE_PACKET_PER_TAG
                : APPEND_TO_SERVER_PACKET;
    }

    /** What to do about one server destroy that names these entities. */
    abstract DestroyReaction react(List<Integer> tagIds);
}
