/*
 * Remembers one block class per block position in a map that keeps at most MAX entries. Because
 * the map is in access order, it evicts the entry least recently read or written. Both put and get
 * return -1 for a position with no stored value.
 */
package italy.mlsac.net.crystal.events;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BlockWatch {

    public static final int MAX = 4096;

    private final Map<Long, Integer> last = new LinkedHashMap<>(256, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
            return size() > MAX;
        }
    };

    // Packs a block position into one key: 26 bits x, 26 bits z, 12 bits y.
    static long pack(int x, int y, int z) {
        // Each mask keeps only the low bits, so y = -1 and y = 4095 produce the same key.
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | (y & 0xFFFL);
    }

    public int put(int x, int y, int z, int blockClass) {
        Integer previous = last.put(pack(x, y, z), blockClass);
        return previous == null ? -1 : previous;
    }

    public int get(int x, int y, int z) {
        Integer value = last.get(pack(x, y, z));
        return value == null ? -1 : value;
    }

    public void clear() {
        last.clear();
    }

    public int size() {
        return last.size();
    }
}
