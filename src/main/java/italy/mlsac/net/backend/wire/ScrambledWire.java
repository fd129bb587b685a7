package italy.mlsac.net.backend.wire;

import italy.mlsac.net.backend.request.BackendBodies;
import italy.mlsac.net.backend.request.RequestIdentity;
import italy.mlsac.net.backend.request.WindowSubmission;

import java.util.List;
import java.util.Optional;

/**
 * The scrambled wire: each window is extended with derived columns and sent in
 * the session's seeded slot order, gzipped when that pays off.
 *
 * <p>Stateful: the jitter advances with every row, so an instance belongs to one
 * session and windows must be scrambled in the order taken.
 */
public final class ScrambledWire implements UltraWire {

    /** The payload version for scrambled plain-width rows. */
    public static final int VERSION = 5;

    /** The payload version for scrambled wide rows. */
    public static final int WIDE_VERSION = 6;

    private final WireSeed seed;
    private final int version;
    private final int plainWidth;
    private final ScrambledWindows windows;

    public ScrambledWire(final WireSeed seed) {
        this(seed, VERSION);
    }

    public ScrambledWire(final WireSeed seed, final int version) {
        // Only 5 and 6 are accepted here; version 4 belongs to the plain wire.
        if (version != VERSION && version != WIDE_VERSION) {
            throw new IllegalArgumentException("no scrambled wire version " + version);
        }
        this.seed = seed;
        this.version = version;
        // Version 6 reads and scrambles 72-value rows; version 5 reads 64-value rows.
        this.plainWidth = version == WIDE_VERSION
                ? PlainWindow.WIDE_WIDTH
                : PlainWindow.WIDTH;
        // The window stream and its jitter live as long as this wire does, so each session needs
        // its own instance.
        this.windows = new ScrambledWindows(seed, this.plainWidth);
    }

    /** The session's seed. */
    public WireSeed seed() {
        return this.seed;
    }

    @Override
    public int version() {
        return this.version;
    }

    @Override
    public PredictRequest request(
            final BackendBodies bodies,
            final RequestIdentity identity,
            final Optional<String> session,
            final WindowSubmission window) {
        final Optional<PlainWindow> plain =
                PlainWindow.fromUltraPayload(window.window(), this.plainWidth);
        // A payload that does not read takes the fallback, and so does one without wide rows when
        // version 6 needs them. The fallback request reports version 4 and uses no jitter, so the
        // next scrambled window continues the stream where it left off.
        if (plain.isEmpty()) {
            // A window that does not read back at this width goes out on the plain wire.
            return UltraWire.PLAIN.request(bodies, identity, session, window);
        }
        // scramble runs while the arguments are evaluated, before predictScrambled. Its jitter
        // draws are spent even if this body is never sent.
        final byte[] json = bodies.predictScrambled(
                identity,
                session,
                window,
                this.version,
                WireNumbers.flat(this.windows.scramble(plain.get())));
        // The packing decides the Content-Encoding header together with the bytes.
        final PackedBody packed = PackedBody.of(json, List.of());
        return new PredictRequest(this.version, packed.bytes(), packed.headers());
    }
}
