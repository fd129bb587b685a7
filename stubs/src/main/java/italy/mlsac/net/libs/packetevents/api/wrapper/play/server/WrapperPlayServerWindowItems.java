// Stand-in for packetevents' WrapperPlayServerWindowItems (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.server;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.item.ItemStack;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.List;
import java.util.Optional;

public class WrapperPlayServerWindowItems extends PacketWrapper<WrapperPlayServerWindowItems> {
    private int windowId;
    private int stateId;
    private List<ItemStack> items;
    private Optional<ItemStack> carriedItem;

    /**
     * Nothing here reads the fields from the event; packetevents fills them from the packet.
     */
    public WrapperPlayServerWindowItems(PacketEvent event) {
        super(event);
    }

    public int getWindowId() {
        return windowId;
    }

    public int getStateId() {
        return stateId;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public Optional<ItemStack> getCarriedItem() {
        return carriedItem;
    }
}
