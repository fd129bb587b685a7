// Stand-in for packetevents' WrapperPlayServerSetCursorItem (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.item.ItemStack;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;

public class WrapperPlayServerSetCursorItem extends PacketWrapper<WrapperPlayServerSetCursorItem> {
    private ItemStack stack;

    public WrapperPlayServerSetCursorItem(PacketEvent event) {
        super(event);
    }

    public ItemStack getStack() {
        return stack;
    }
}
