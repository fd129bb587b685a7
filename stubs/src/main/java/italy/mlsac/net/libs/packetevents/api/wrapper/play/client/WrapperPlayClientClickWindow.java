// Stand-in for packetevents' WrapperPlayClientClickWindow (library not available here).
package italy.mlsac.net.libs.packetevents.api.wrapper.play.client;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.item.ItemStack;
import italy.mlsac.net.libs.packetevents.api.wrapper.PacketWrapper;
import java.util.Map;
import java.util.Optional;

public class WrapperPlayClientClickWindow extends PacketWrapper<WrapperPlayClientClickWindow> {
    private int windowId;
    private Optional<Integer> stateId;
    private int slot;
    private int button;
    private WindowClickType windowClickType;
    private Optional<Map<Integer, ItemStack>> slots;
    private ItemStack carriedItemStack;

    /**
     * Fields keep their defaults (0 or null) here, while packetevents reads them from the packet.
     */
    public WrapperPlayClientClickWindow(PacketEvent event) {
        super(event);
    }

    public int getWindowId() {
        return windowId;
    }

    public Optional<Integer> getStateId() {
        return stateId;
    }

    public int getSlot() {
        return slot;
    }

    public int getButton() {
        return button;
    }

    public WindowClickType getWindowClickType() {
        return windowClickType;
    }

    public Optional<Map<Integer, ItemStack>> getSlots() {
        return slots;
    }

    public ItemStack getCarriedItemStack() {
        return carriedItemStack;
    }

    public enum WindowClickType {
        /**
         * Lacks packetevents' QUICK_CRAFT, PICKUP_ALL and UNKNOWN.
         */
        PICKUP, QUICK_MOVE, SWAP, CLONE, THROW
    }
}
