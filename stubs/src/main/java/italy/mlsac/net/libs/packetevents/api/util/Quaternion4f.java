// Stand-in for packetevents' Quaternion4f (library not available here).
package italy.mlsac.net.libs.packetevents.api.util;

public record Quaternion4f(float x, float y, float z, float w) {
}
