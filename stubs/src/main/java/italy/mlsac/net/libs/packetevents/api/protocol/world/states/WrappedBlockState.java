// Stand-in for packetevents' WrappedBlockState (library not available here): a block state; states
// looked up by their text get ids in the order they are first asked for.
package italy.mlsac.net.libs.packetevents.api.protocol.world.states;

import italy.mlsac.net.libs.packetevents.api.protocol.world.states.type.StateType;
import java.util.HashMap;
import java.util.Map;

public record WrappedBlockState(int globalId, StateType type, int charges) {
    private static final Map<String, WrappedBlockState> BY_TEXT = new HashMap<>();

    public static synchronized WrappedBlockState getByString(String text) {
        String name = text.replaceFirst("^minecraft:", "").replaceFirst("\\[.*", "");
        return BY_TEXT.computeIfAbsent(text,
            key -> new WrappedBlockState(BY_TEXT.size(), new StateType(name, !name.endsWith("air")), -1));
    }

    public int getGlobalId() {
        return globalId;
    }

    public StateType getType() {
        return type;
    }

    public int getCharges() {
        return charges;
    }
}
