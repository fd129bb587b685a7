// Stand-in for packetevents' EntityPose (library not available here): the poses the plug-in names.
package italy.mlsac.net.libs.packetevents.api.protocol.entity.pose;

public enum EntityPose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, ROARING, SNIFFING, EMERGING, DIGGING
}
