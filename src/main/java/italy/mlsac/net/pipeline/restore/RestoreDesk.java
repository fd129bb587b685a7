/*
 * Serves staff restore requests from the buffers that the tap set collects. open builds a
 * RestoreTaps and a RestoreWriter from the pipeline ports and publishes them together. restore
 * detaches the player's buffer, finishes it while holding that player's turn object, writes it
 * outside that lock and releases it on every path after detaching. Write failures are noted and
 * returned as FAILED instead of thrown.
 */
package italy.mlsac.net.pipeline.restore;

import italy.mlsac.net.detection.RestoreAnswer;
import italy.mlsac.net.detection.RestoreOutcome;
import italy.mlsac.net.detection.RestoreRequest;
import italy.mlsac.net.detection.TickRestore;
import italy.mlsac.net.pipeline.engine.InputTapSource;
import italy.mlsac.net.pipeline.engine.InputTaps;
import italy.mlsac.net.pipeline.engine.PipelinePorts;
import italy.mlsac.net.pipeline.engine.TapParts;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Supplier;

public final class RestoreDesk implements InputTapSource, TickRestore {
    private final Supplier<RestoreLimits> limits;
    private final RestoreNotes notes;
    /**
     * Volatile so restore on another thread sees the latest open. A later open replaces the
     * earlier taps and writer.
     */
    private volatile Opened opened;

    public RestoreDesk(Supplier<RestoreLimits> limits, RestoreNotes notes) {
        this.limits = limits;
        this.notes = notes;
    }

    @Override
    public InputTaps open(TapParts parts) {
        PipelinePorts ports = parts.ports();
        RestoreTaps taps = new RestoreTaps(parts, limits, notes);
        opened = new Opened(parts, taps, new RestoreWriter(
                ports.folder(),
                ports.platform(),
                ports.wallClock(),
                ports.uuids(),
                ports.connections()
        ));
        return taps;
    }

    public Optional<RestoreTaps> taps() {
        Opened current = opened;
        return current == null ? Optional.empty() : Optional.of(current.taps());
    }

    @Override
    public RestoreAnswer restore(RestoreRequest request) {
        // Read once, so the whole request uses one Opened even if open runs again.
        Opened current = opened;
        if (current == null || !limits.get().enabled()) {
            return RestoreAnswer.of(RestoreOutcome.DISABLED);
        }
        RestoreBuffer buffer;
        RestoreContent content;
        // Locks the player's turn object, so detaching and finishing are ordered with any other
        // code that locks the same object.
        synchronized (current.parts().turns().of(request.player())) {
            // Once detached, the player is off the map, so tapOrNull hands them the admission tap
            // and their next qualifying hit starts a fresh buffer.
            buffer = current.taps().detach(request.player());
            if (buffer == null) {
                return RestoreAnswer.of(RestoreOutcome.NOTHING_BUFFERED);
            }
            content = buffer.finish();
        }
        try {
            // Even empty content passes through finally, so the detached buffer's bytes go back to
            // the ledger.
            if (content.empty()) {
                return RestoreAnswer.of(RestoreOutcome.NOTHING_BUFFERED);
            }
            return current.writer().write(content, request);
        } catch (IOException | RuntimeException failure) {
            notes.trouble("Data restore for " + request.player() + " could not be written: " + failure);
            return RestoreAnswer.of(RestoreOutcome.FAILED);
        } finally {
            // Retires the buffer and subtracts its claimed bytes, whether the write was empty,
            // saved or failed.
            current.taps().release(buffer);
        }
    }

    private record Opened(TapParts parts, RestoreTaps taps, RestoreWriter writer) {
    }
}
