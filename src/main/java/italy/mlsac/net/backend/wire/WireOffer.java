package italy.mlsac.net.backend.wire;

import italy.mlsac.net.json.JsonObject;

import java.util.Optional;

/**
 * Reads a backend's offer of a scrambled wire out of its init reply. The offer is looked up at the
 * top level and under {@code data}; {@code wire6} is preferred over {@code wire5}, and a missing or
 * unparsable seed falls back to {@link UltraWire#PLAIN}.
 */
public final class WireOffer {

    /** The highest wire this plugin speaks. */
    public static final int HIGHEST_VERSION = 6;

    private static final String OFFER = "wire5";
    private static final String WIDE_OFFER = "wire6";
    private static final String SEED = "seed";

    private WireOffer() {
    }

    public static UltraWire from(Optional<JsonObject> initReply) {
        // A wire6 seed that is missing or unparsable falls through to wire5, then to the plain
        // wire.
        return seedOf(initReply, WIDE_OFFER).<UltraWire>map(seed -> new ScrambledWire(seed, ScrambledWire.WIDE_VERSION))
                .or(() -> seedOf(initReply, OFFER).map(ScrambledWire::new))
                .orElse(UltraWire.PLAIN);
    }

    private static Optional<WireSeed> seedOf(Optional<JsonObject> initReply, String key) {
        Optional<JsonObject> offer = initReply
                .flatMap(reply -> reply.object(key))
                .or(() -> initReply.flatMap(reply -> reply.object("data")).flatMap(data -> data.object(key)));
        return offer.flatMap(object -> object.string(SEED)).flatMap(WireSeed::parse);
    }
}
