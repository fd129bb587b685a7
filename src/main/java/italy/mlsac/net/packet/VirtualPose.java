/*
 * Poses a virtual entity can be put in, listed by name.
 */
package italy.mlsac.net.packet;

public enum VirtualPose {
    STANDING,
    ROARING,
    SNIFFING,
    EMERGING,
    DIGGING
}
