package italy.mlsac.net.punishment;

/**
 * "Every player with the alert permission" as a port, so the notice path can be driven without a
 * server under it.
 */
public interface StaffNotices {

    /**
     * Callers pass text that is already colourised; the console copy is stripped separately.
     */
    void toAllStaff(String coloredMessage);
}
