/*
 * Caches ClientVersion.parse results per name in a concurrent map, including empty results. Once
 * about 512 names are stored, new names are still parsed, but on every call, without being
 * remembered.
 */
package italy.mlsac.net.pipeline.player;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class VersionNames {

    private static final int REMEMBERED_NAMES = 512;

    private final ConcurrentHashMap<String, Optional<ClientVersion>> parsed = new ConcurrentHashMap<>();

    public Optional<ClientVersion> parse(String enumName) {
        if (enumName == null) {
            return Optional.empty();
        }
        Optional<ClientVersion> known = parsed.get(enumName);
        if (known != null) {
            return known;
        }
        Optional<ClientVersion> fresh = ClientVersion.parse(enumName);
        if (parsed.size() < REMEMBERED_NAMES) {
            // putIfAbsent leaves any result another thread stored first in place.
            parsed.putIfAbsent(enumName, fresh);
        }
        return fresh;
    }
}
