package italy.mlsac.net.integrity;

import italy.mlsac.net.detection.BadPacketKind;

/** Tells staff when a player crosses the bad-packet line. */
public interface IntegrityAudience {

    /**
     * @param name what staff call the suspect
     * @param kind the kind of bad packet
     * @param count how many were seen within the window
     * @param windowSeconds the window, for the readout
     */
    void badPackets(String name, BadPacketKind kind, int count, int windowSeconds);
}
