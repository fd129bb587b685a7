package italy.mlsac.net.packet;

/** The kinds of virtual entity that can be spawned. */
public enum VirtualEntityType {
    TEXT_DISPLAY,
    ARMOR_STAND,
    WARDEN,
    BLOCK_DISPLAY
}
