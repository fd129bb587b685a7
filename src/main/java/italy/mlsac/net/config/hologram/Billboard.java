package italy.mlsac.net.config.hologram;

import java.util.Locale;
import java.util.Optional;

/** How the tags turn over the player. */
public enum Billboard {
    /**
     * The enum name is the config text fromId matches, so renaming a constant changes what config
     * selects it; the byte is what is sent as billboard metadata.
     */
    CENTER((byte) 3),
    VERTICAL((byte) 1);

    private final byte metadataValue;

    Billboard(byte metadataValue) {
        this.metadataValue = metadataValue;
    }

    /** Parses the config value; unknown input maps to empty (caller keeps the default). */
    public static Optional<Billboard> fromId(String raw) {
        // Null becomes "" and matches no mode; trimming and upper-casing let " center " select
        // CENTER.
        String id = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        for (Billboard billboard : values()) {
            if (billboard.name().equals(id)) {
                return Optional.of(billboard);
            }
        }
        return Optional.empty();
    }

    /** The billboard metadata value for this mode. */
    public byte metadataValue() {
        return metadataValue;
    }
}
