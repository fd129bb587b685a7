// Stand-in for packetevents' PacketEventsSettings (library not available here); the stand-in has no
// encoding, update check or metrics, so these settings change nothing.
package italy.mlsac.net.libs.packetevents.api.settings;

import italy.mlsac.net.libs.packetevents.api.util.TimeStampMode;

public class PacketEventsSettings {
    public PacketEventsSettings reEncodeByDefault(boolean value) {
        return this;
    }

    public PacketEventsSettings checkForUpdates(boolean value) {
        return this;
    }

    public PacketEventsSettings bStats(boolean value) {
        return this;
    }

    public PacketEventsSettings debug(boolean value) {
        return this;
    }

    public PacketEventsSettings timeStampMode(TimeStampMode mode) {
        return this;
    }
}
