// Stand-in for packetevents' RelativeFlag (library not available here): which parts of a teleport
// are relative, as the protocol's bit mask.
package italy.mlsac.net.libs.packetevents.api.protocol.teleport;

public record RelativeFlag(int mask) {
    public static final RelativeFlag X = new RelativeFlag(1);
    public static final RelativeFlag Y = new RelativeFlag(2);
    public static final RelativeFlag Z = new RelativeFlag(4);
    public static final RelativeFlag YAW = new RelativeFlag(8);
    public static final RelativeFlag PITCH = new RelativeFlag(16);
    public static final RelativeFlag DELTA_X = new RelativeFlag(32);
    public static final RelativeFlag DELTA_Y = new RelativeFlag(64);
    public static final RelativeFlag DELTA_Z = new RelativeFlag(128);

    public RelativeFlag or(RelativeFlag other) {
        return new RelativeFlag(mask | other.mask);
    }
}
