// Stand-in for packetevents' ItemStack (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.item;

import italy.mlsac.net.libs.packetevents.api.protocol.item.type.ItemType;

public record ItemStack(ItemType type, int amount) {
    public ItemType getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Air counts as non-empty here, unlike packetevents.
     */
    public boolean isEmpty() {
        return type == null || amount <= 0;
    }
}
