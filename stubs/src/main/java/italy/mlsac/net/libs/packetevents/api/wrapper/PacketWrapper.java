// Stand-in for packetevents' PacketWrapper (library not available here): a packet as plain data.
// A wrapper built from an event copies the event's packet field by field (so subclass fields must
// have no initialisers) and becomes the packet the event sends on when marked for re-encoding.
package italy.mlsac.net.libs.packetevents.api.wrapper;

import italy.mlsac.net.libs.packetevents.api.event.PacketEvent;
import italy.mlsac.net.libs.packetevents.api.protocol.packettype.PacketTypeCommon;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PacketWrapper<T extends PacketWrapper<T>> {
    private PacketTypeCommon packetType;

    public PacketWrapper(PacketTypeCommon packetType) {
        this.packetType = packetType;
    }

    public PacketWrapper(PacketEvent event) {
        PacketWrapper<?> source = event.packet();
        try {
            for (Field field : fields()) field.set(this, field.get(source));
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
        packetType = source.packetType;
        event.setLastUsedWrapper(this);
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = getClass(); type != PacketWrapper.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(packetType));
        try {
            for (Field field : fields()) {
                Object value = field.get(this);
                text.append(' ').append(field.getName()).append('=')
                    .append(value instanceof int[] ids ? Arrays.toString(ids) : String.valueOf(value));
            }
        } catch (IllegalAccessException failure) {
            throw new IllegalStateException(failure);
        }
        return text.toString();
    }
}
