// Stand-in for packetevents' TimeStampMode (library not available here); events are stamped with System.nanoTime().
package italy.mlsac.net.libs.packetevents.api.util;

public enum TimeStampMode {
    NANO
}
