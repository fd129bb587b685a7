// Stand-in for packetevents' EntityDataType (library not available here).
package italy.mlsac.net.libs.packetevents.api.protocol.entity.data;

public record EntityDataType<T>(String name) {
}
