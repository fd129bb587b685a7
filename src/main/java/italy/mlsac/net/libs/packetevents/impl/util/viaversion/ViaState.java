/*
 * Tri-state flag with an unknown value besides disabled and enabled.
 */
package italy.mlsac.net.libs.packetevents.impl.util.viaversion;

enum ViaState {
    UNKNOWN,
    DISABLED,
    ENABLED
}
