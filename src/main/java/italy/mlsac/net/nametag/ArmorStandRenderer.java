package italy.mlsac.net.nametag;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a tag as a stack of invisible marker armour stands, one per line, each showing its line
 * as a visible custom name. The stands are placed above the suspect and moved with them; they
 * are not attached as passengers.
 */
public final class ArmorStandRenderer implements OverheadTagPainter {

    /** Armour stand entity flags: invisible. */
    static final byte INVISIBLE = 0x20;

    /** Armour stand status flags: marker, so the stand has no hit box. */
    static final byte MARKER = 0x10;

    /** Vertical gap between two lines, in blocks. */
    static final double LINE_SPACING = 0.27;

    private final SpawnPacketKind spawnKind;

    /** Metadata slot of the armour stand status byte for the server release. */
    private final int armorStandMaskSlot;

    public ArmorStandRenderer(GameRelease server) {
        this.spawnKind = SpawnPacketKind.forServer(server);
        this.armorStandMaskSlot = armorStandMaskSlot(server);
    }

    /**
     * Entity-metadata slot of the armour-stand status byte for the server release:
     * 15 from 1.17 on, 14 from 1.15, 13 from 1.14, and 11 before that.
     */
    static int armorStandMaskSlot(GameRelease server) {
        if (server.atLeast(new GameRelease(1, 17, 0))) {
            return 15;
        }
        if (server.atLeast(new GameRelease(1, 15, 0))) {
            return 14;
        }
        if (server.atLeast(new GameRelease(1, 14, 0))) {
            return 13;
        }
        return 11;
    }

    @Override
    public TagEntities claim(TagEntities available, TagLines text) {
        return available.lowest(text.count());
    }

    @Override
    public List<NametagPacket> spawn(ShownTag tag, SuspectView suspect, NametagSettings settings) {
        List<NametagPacket> out = new ArrayList<>(tag.entities().count() * 2);
        for (int level = 0; level < tag.entities().count(); level++) {
            NametagIdentity stand = tag.entities().atLevel(level);
            // Stands stack up with the lines in them: extra height, then one spacing per line.
            out.add(new NametagPacket.SpawnArmorStand(stand.entityNumber(), stand.uuid(),
                    suspect.x(), suspect.y() + standHeight(tag, suspect.pose(), level), suspect.z(), spawnKind));
            // Entity flags, custom name, custom name visible, then the stand's status byte.
            out.add(new NametagPacket.Metadata(stand.entityNumber(), List.of(
                    new MetaEntry(0, new MetaValue.ByteValue(INVISIBLE)),
                    new MetaEntry(2, new MetaValue.OptionalTextValue(tag.text().fromBottom(level))),
                    new MetaEntry(3, new MetaValue.BooleanValue(true)),
                    new MetaEntry(armorStandMaskSlot, new MetaValue.ByteValue(MARKER)))));
        }
        return out;
    }

    @Override
    public List<NametagPacket> text(ShownTag tag) {
        List<NametagPacket> out = new ArrayList<>(tag.entities().count());
        for (int level = 0; level < tag.entities().count(); level++) {
            out.add(new NametagPacket.Metadata(tag.entities().atLevel(level).entityNumber(), List.of(
                    new MetaEntry(2, new MetaValue.OptionalTextValue(tag.text().fromBottom(level))))));
        }
        return out;
    }

    @Override
    public List<NametagPacket> relativeMove(ShownTag tag, double dx, double dy, double dz) {
        List<NametagPacket> out = new ArrayList<>(tag.entities().count());
        for (int number : tag.entities().numbers()) {
            out.add(new NametagPacket.RelativeMove(number, dx, dy, dz));
        }
        return out;
    }

    @Override
    public List<NametagPacket> teleport(ShownTag tag, SuspectView suspect) {
        List<NametagPacket> out = new ArrayList<>(tag.entities().count());
        for (int level = 0; level < tag.entities().count(); level++) {
            out.add(new NametagPacket.Teleport(tag.entities().atLevel(level).entityNumber(),
                    suspect.x(), suspect.y() + standHeight(tag, suspect.pose(), level), suspect.z()));
        }
        return out;
    }

    @Override
    public List<NametagPacket> poseChanged(ShownTag tag, SuspectView suspect, SuspectPose previous) {
        return previous.tagHeight() == suspect.pose().tagHeight() ? List.of() : teleport(tag, suspect);
    }

    @Override
    public List<NametagPacket> passengerRepair(ShownTag tag, SuspectView suspect) {
        return List.of();
    }

    @Override
    public List<Integer> passengersWithTag(ShownTag tag, List<Integer> serverPassengers) {
        return serverPassengers;
    }

    /** Height of one stand above the suspect: pose height, extra height, then one spacing per line. */
    private static double standHeight(ShownTag tag, SuspectPose pose, int level) {
        return pose.tagHeight() + tag.extraHeight() + (level * LINE_SPACING);
    }
}
