/*
 * Wires one player's live play into a RowProducer whose finished windows pass through a
 * FightAssembler callback. That callback counts and traces each window, then hands the sink a
 * supplier that encodes it as MLSU version 6. Occlusion results reach the producer through an
 * OcclusionQueue over a LiveOcclusion polled at occlusionHz. Callers feed and read the producer
 * through rows().
 */
package italy.mlsac.net.pipeline.ultra;

import italy.mlsac.net.console.DebugTally;
import italy.mlsac.net.pipeline.compensation.ClientSightRewind;
import italy.mlsac.net.pipeline.environment.UltraWindowSink;
import italy.mlsac.net.pipeline.occlusion.LiveOcclusion;
import italy.mlsac.net.pipeline.occlusion.OcclusionProbe;
import italy.mlsac.net.pipeline.occlusion.OcclusionQueue;
import italy.mlsac.net.pipeline.player.ServerSamples;
import italy.mlsac.net.pipeline.rows.NoPacketRowInput;
import italy.mlsac.net.pipeline.rows.RowProducer;

import java.util.UUID;
import java.util.function.IntSupplier;

/** Observes live play and hands each finished Ultra window, MLSU-encoded, to the sink. */
public final class LiveTracker {

    private final RowProducer recorder;

    public LiveTracker(UUID player, long start, ServerSamples server, ClientSightRewind view,
                       OcclusionProbe occlusion, UltraWindowSink sink) {
        // Without an explicit rate, the occlusion probe is driven at 20 per second.
        this(player, start, server, view, occlusion, sink, () -> 20);
    }

    public LiveTracker(UUID player, long start, ServerSamples server, ClientSightRewind view,
                       OcclusionProbe occlusion, UltraWindowSink sink, IntSupplier occlusionHz) {
        // The callback runs once per finished window; passing a supplier leaves it to the sink to
        // decide when, or whether, the encoding cost is paid.
        FightAssembler fight = new FightAssembler(window -> {
            DebugTally.count("ultra.window");
            DebugTally.trace(player, () -> "Ultra window ready");
            sink.encodeAndAccept(player, () -> MlsuWire.encode(WireVersion.V6, window));
        });
        recorder = new RowProducer(player, start, fight, server, view,
                new OcclusionQueue(new LiveOcclusion(occlusion, occlusionHz)),
                NoPacketRowInput.CARRIED_TO_NEXT_PACKET);
    }

    public RowProducer rows() {
        return recorder;
    }
}
