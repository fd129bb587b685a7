// Stand-in for packetevents' EntityData (library not available here): one entity metadata entry.
package italy.mlsac.net.libs.packetevents.api.protocol.entity.data;

public record EntityData<T>(int index, EntityDataType<T> type, T value) {
    public int getIndex() {
        return index;
    }

    public T getValue() {
        return value;
    }
}
