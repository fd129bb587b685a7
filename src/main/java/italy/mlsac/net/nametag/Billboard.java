package italy.mlsac.net.nametag;

/** Whether the text display turns to keep facing the viewer. */
public enum Billboard {

    /** Turns to face the viewer on every axis. */
    CENTER((byte) 3),

    /** Turns toward the viewer around the vertical axis only. */
    VERTICAL((byte) 1);

    private final byte metadataValue;

    Billboard(byte metadataValue) {
        this.metadataValue = metadataValue;
    }

    /** The metadata code the client reads. */
    public byte metadataValue() {
        return metadataValue;
    }
}
