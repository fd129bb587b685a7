package italy.mlsac.net.nametag;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a tag as a single text display riding the suspect.
 *
 * <p>All lines go into one entity, and since the display rides the suspect,
 * moves and pose changes need no packets.
 *
 * @see OverheadTagPainter
 */
public final class TextDisplayRenderer implements OverheadTagPainter {

    /** How far above the suspect's feet the display is spawned. */
    static final double SPAWN_LIFT = 1.8;

    /** The seat translation on servers with shifted display indices. */
    static final float SEAT_OFFSET_SHIFTED = 0.72F;

    /** The seat translation on older servers. */
    static final float SEAT_OFFSET_CLASSIC = 1.15F;

    /** The display's line width. */
    static final int LINE_WIDTH = 1000;

    /** The block distance one unit of view range stands for. */
    static final float VIEW_RANGE_UNIT = 64.0F;

    /** Added to every metadata index; 1 on servers with shifted display indices. */
    private final int shift;

    /** The vertical translation of the display on its seat. */
    private final float seatOffset;

    /**
     * A renderer shaped for the hosting version.
     */
    public TextDisplayRenderer(final GameRelease server) {
        // On shifted versions, every display metadata index moves up by one.
        final var shifted = server.atLeast(GameRelease.SHIFTED_DISPLAY_INDICES);
        shift = shifted ? 1 : 0;
        seatOffset = shifted ? SEAT_OFFSET_SHIFTED : SEAT_OFFSET_CLASSIC;
    }

    /**
     * One display carries every line.
     *
     * @return the lowest identity of the available ones
     */
    @Override
    public TagEntities claim(final TagEntities available, final TagLines text) {
        // One display carries every line. Any further identities stay allocated but unused.
        return available.lowest(1);
    }

    @Override
    public List<NametagPacket> spawn(
            final ShownTag shown,
            final SuspectView suspect,
            final NametagSettings settings
    ) {
        final var display = settings.display();
        final var scale = (float) display.scale();
        // The lift is the seat translation plus the configured lift. For example, 0.72 + 0.5 gives
        // 1.22 on a shifted server.
        final var lift = seatOffset + (float) shown.extraHeight();
        final var identity = shown.entities().bottom();

        // The indices are fixed bases plus shift. The view range is blocks over 64, so 30 blocks
        // give 0.46875.
        final var entries = List.of(
                new MetaEntry(10 + shift, new MetaValue.Vector3fValue(0, lift, 0)),
                new MetaEntry(11 + shift, new MetaValue.Vector3fValue(scale, scale, scale)),
                new MetaEntry(14 + shift, new MetaValue.ByteValue(display.billboard().metadataValue())),
                new MetaEntry(16 + shift, new MetaValue.FloatValue(settings.limits().seenWithinBlocks() / VIEW_RANGE_UNIT)),
                new MetaEntry(22 + shift, new MetaValue.TextValue(shown.text().stacked())),
                new MetaEntry(23 + shift, new MetaValue.IntValue(LINE_WIDTH)),
                new MetaEntry(24 + shift, new MetaValue.IntValue(display.plateColour())),
                new MetaEntry(26 + shift, new MetaValue.ByteValue(display.flags()))
        );

        // The spawn must come first, so the metadata and the mount address an entity the client
        // already has.
        return List.of(
                new NametagPacket.SpawnTextDisplay(
                        identity.entityNumber(),
                        identity.uuid(),
                        suspect.x(),
                        suspect.y() + SPAWN_LIFT,
                        suspect.z()
                ),
                new NametagPacket.Metadata(identity.entityNumber(), entries),
                new NametagPacket.Passengers(suspect.suspectEntityId(), passengersWithTag(shown, suspect.passengers()))
        );
    }

    @Override
    public List<NametagPacket> text(final ShownTag shown) {
        // A text change rewrites only the text entry. The other metadata stays as spawned.
        return List.of(new NametagPacket.Metadata(
                shown.entities().bottom().entityNumber(),
                List.of(new MetaEntry(22 + shift, new MetaValue.TextValue(shown.text().stacked())))
        ));
    }

    /**
     * The display rides the suspect, so moves, teleports and pose changes need no packets.
     */
    @Override
    public List<NametagPacket> relativeMove(final ShownTag shown, final double dx, final double dy, final double dz) {
        return List.of();
    }

    @Override
    public List<NametagPacket> teleport(final ShownTag shown, final SuspectView suspect) {
        return List.of();
    }

    @Override
    public List<NametagPacket> poseChanged(final ShownTag shown, final SuspectView suspect, final SuspectPose previous) {
        return List.of();
    }

    @Override
    public List<NametagPacket> passengerRepair(final ShownTag shown, final SuspectView suspect) {
        // Resends the server's passengers with the display appended, which puts the display back
        // in its seat.
        return List.of(new NametagPacket.Passengers(suspect.suspectEntityId(), passengersWithTag(shown, suspect.passengers())));
    }

    /** The server's passengers without the display, then the display last. */
    @Override
    public List<Integer> passengersWithTag(final ShownTag shown, final List<Integer> serverPassengers) {
        final var rider = shown.entities().bottom().entityNumber();
        // The extra slot is for the display itself.
        final var passengers = new ArrayList<Integer>(serverPassengers.size() + 1);

        for (final var passenger : serverPassengers) {
            // The Integer is unboxed for a numeric comparison. A display already listed is
            // dropped, so it appears exactly once, last.
            if (passenger != rider) {
                passengers.add(passenger);
            }
        }

        passengers.add(rider);
        return passengers;
    }
}
