/*
 * Tri-state flag: unknown, or else disabled or enabled.
 */
package italy.mlsac.net.libs.packetevents.impl.util.protocolsupport;

enum ProtocolSupportState {
    UNKNOWN,
    DISABLED,
    ENABLED
}
