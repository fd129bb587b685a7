/*
 * Supplies one shared TextFormat value through the enum's single constant.
 */
package italy.mlsac.net.libs.packetevents.impl.adventure.serializer.legacy;

import italy.mlsac.net.libs.kyori.adventure.text.format.TextFormat;

public enum Reset implements TextFormat {
    INSTANCE
}
