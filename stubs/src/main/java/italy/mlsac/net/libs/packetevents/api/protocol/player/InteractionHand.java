// Stand-in for packetevents' InteractionHand (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.player;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
