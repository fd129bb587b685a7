/*
 * Kinds of client play action carried by PlayerActionPacket, covering inventory, item, block,
 * entity, ability and status actions.
 */
package italy.mlsac.net.packet;

/** Client play actions. */
public enum PlayerActionKind {
    WINDOW_CLICK,
    WINDOW_CLOSE,
    WINDOW_CONFIRMATION,
    CREATIVE_INVENTORY_ACTION,
    PICK_ITEM,
    HELD_ITEM_CHANGE,
    DIGGING,
    BLOCK_PLACEMENT,
    USE_ITEM,
    INTERACT_ENTITY,
    ENTITY_ACTION,
    ABILITIES,
    CLIENT_STATUS
}
