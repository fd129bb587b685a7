// Stand-in for packetevents' SpigotPacketEventsBuilder (library not available here).
package italy.mlsac.net.libs.packetevents.impl.factory.spigot;

import italy.mlsac.net.libs.packetevents.api.PacketEventsAPI;
import italy.mlsac.net.libs.packetevents.api.settings.PacketEventsSettings;
import org.bukkit.plugin.Plugin;

public final class SpigotPacketEventsBuilder {
    private SpigotPacketEventsBuilder() {}

    /**
     * Both arguments are ignored; packetevents builds an API bound to this plugin and settings.
     */
    public static PacketEventsAPI<Plugin> buildNoCache(Plugin plugin, PacketEventsSettings settings) {
        return new PacketEventsAPI<>();
    }
}
