// Stand-in for packetevents' WrapperPlayServerSetPlayerInventory (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.item.ItemStack;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerSetPlayerInventory extends PacketWrapper<WrapperPlayServerSetPlayerInventory> {
    private int slot;
    private ItemStack stack;

    public WrapperPlayServerSetPlayerInventory(PacketEvent event) {
        super(event);
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getStack() {
        return stack;
    }
}
