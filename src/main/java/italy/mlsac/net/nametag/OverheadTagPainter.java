package italy.mlsac.net.nametag;

import java.util.List;

/**
 * The drawn form a host puts over a suspect's head.
 *
 * <p>Every method returns the packets the recipient must receive, or an empty
 * list when there is nothing to send.
 *
 * @see TextDisplayRenderer
 * @see ArmorStandRenderer
 */
public interface OverheadTagPainter {

    /**
     * The nametag identities a drawing of the given text claims.
     *
     * @param available the identities the tag holds
     * @param text      the text the tag will draw
     * @return the identities to use
     */
    TagEntities claim(TagEntities available, TagLines text);

    /**
     * The packets that spawn a tag's drawing.
     *
     * @param shown    the tag to draw
     * @param suspect  the suspect's current position and passengers
     * @param settings how the drawing dresses itself
     * @return the packets
     */
    List<NametagPacket> spawn(final ShownTag shown, final SuspectView suspect, final NametagSettings settings);

    /**
     * The packets that repaint a drawing's text.
     *
     * @param shown the drawing whose text changed
     * @return the packets
     */
    List<NametagPacket> text(final ShownTag shown);

    /**
     * The packets carrying a drawing along a suspect's relative move.
     *
     * @param shown the drawing
     * @param dx    the suspect's move along X
     * @param dy    the suspect's move along Y
     * @param dz    the suspect's move along Z
     * @return the packets, or nothing when the drawing needs none
     */
    List<NametagPacket> relativeMove(final ShownTag shown, final double dx, final double dy, final double dz);

    /**
     * The packets that reposition a drawing absolutely at a suspect's current
     * place.
     *
     * @param shown   the drawing
     * @param suspect the suspect's place
     * @return the packets, or nothing when the drawing needs none
     */
    List<NametagPacket> teleport(final ShownTag shown, final SuspectView suspect);

    /**
     * The packets repositioning a drawing over a suspect whose pose changed.
     *
     * @param shown    the drawing
     * @param suspect  the suspect's current place and pose
     * @param previous the pose before the change
     * @return the packets, or nothing when the drawing needs none
     */
    List<NametagPacket> poseChanged(final ShownTag shown, final SuspectView suspect, final SuspectPose previous);

    /**
     * The packets restoring a drawing's seat among the suspect's passengers.
     *
     * @param shown   the drawing
     * @param suspect the suspect and its passengers
     * @return the packets, or nothing when the drawing keeps no seat
     */
    List<NametagPacket> passengerRepair(final ShownTag shown, final SuspectView suspect);

    /**
     * The suspect's passengers with the drawing added where it rides.
     *
     * @param shown             the drawing
     * @param serverPassengers  the suspect's passengers as the server ordered
     * @return the passenger list to send
     */
    List<Integer> passengersWithTag(final ShownTag shown, final List<Integer> serverPassengers);
}
