// Stand-in for packetevents' PacketEvents holder (library not available here).
package italy.mlsac.net.libs.packetevents.api;

public final class PacketEvents {
    public static String ENCODER_NAME = "pe-encoder";
    public static String DECODER_NAME = "pe-decoder";
    private static PacketEventsAPI<?> api;

    private PacketEvents() {}

    public static PacketEventsAPI<?> getAPI() {
        return api;
    }

    public static void setAPI(PacketEventsAPI<?> value) {
        api = value;
    }
}
