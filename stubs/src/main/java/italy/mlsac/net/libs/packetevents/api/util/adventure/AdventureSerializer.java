// Stand-in for packetevents' AdventureSerializer (library not available here); chat components are
// BungeeCord's here.
package italy.mlsac.net.libs.packetevents.api.util.adventure;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public final class AdventureSerializer {
    private static final AdventureSerializer SERIALIZER = new AdventureSerializer();

    public static AdventureSerializer serializer() {
        return SERIALIZER;
    }

    public BaseComponent fromLegacy(String legacy) {
        return TextComponent.fromLegacy(legacy);
    }
}
