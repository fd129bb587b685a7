// Stand-in for packetevents' DiggingAction (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.player;

public enum DiggingAction {
    START_DIGGING, CANCELLED_DIGGING, FINISHED_DIGGING, SWAP_ITEM_WITH_OFFHAND
}
