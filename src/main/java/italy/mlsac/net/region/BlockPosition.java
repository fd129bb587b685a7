package italy.mlsac.net.region;

import java.util.UUID;

/** An integer block coordinate within a world. */
public record BlockPosition(UUID worldUuid, String worldLabel, int x, int y, int z) {
}
