/*
 * Checks that an offer naming wire6 makes WireOffer build a request at the scrambled wide version
 * for a live Ultra window. The request body is unzipped when PackedBody.GZIP is among its extra
 * headers, then parsed as JSON, and its version and data length are checked.
 */
package italy.mlsac.net.backend.wire;

import static org.junit.jupiter.api.Assertions.assertEquals;

import italy.mlsac.net.backend.request.BackendBodies;
import italy.mlsac.net.backend.request.RequestIdentity;
import italy.mlsac.net.backend.request.WindowSubmission;
import italy.mlsac.net.json.JsonObject;
import italy.mlsac.net.json.JsonParser;
import italy.mlsac.net.pipeline.ultra.MlsuWire;
import italy.mlsac.net.pipeline.ultra.WindowMatrix;
import italy.mlsac.net.pipeline.ultra.WireVersion;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class WireOfferTest {

    @Test
    void aWire6OfferSendsLiveUltraWindowsScrambledAtVersion6() throws Exception {
        // The offer is the JSON reply for session s1, and its data.wire6 entry carries the seed.
        // The session passed to request below must match this session id.
        UltraWire wire = WireOffer.from(Optional.of(
                JsonParser.parseObject("{\"sessionId\":\"s1\",\"data\":{\"wire6\":{\"seed\":\"12345\"}}}")));
        // a live Ultra window: 60 rows of 54 features and 18 flags, encoded as LiveTracker does
        byte[] window = MlsuWire.encode(WireVersion.V6, new WindowMatrix(new float[60][54], new float[60][18]));
        PredictRequest request = wire.request(new BackendBodies(),
                new RequestIdentity("1.0", "default", "paper", "127.0.0.1", 25565, false, Optional.empty()),
                Optional.of("s1"), new WindowSubmission(UUID.randomUUID(), "Bob", window));

        assertEquals(ScrambledWire.WIDE_VERSION, request.wireVersion());
        // The body may or may not be gzip-packed, so it is read either way and the test holds
        // whichever form is chosen.
        byte[] json = request.extraHeaders().contains(PackedBody.GZIP)
                ? new GZIPInputStream(new ByteArrayInputStream(request.body())).readAllBytes() : request.body();
        JsonObject body = JsonParser.parseObject(new String(json, StandardCharsets.UTF_8));
        // The version inside the body is compared as a long. In the data check below, 72 is the 54
        // features plus the 18 flags of each row, so the flat array holds 60 × 102 = 6120 numbers.
        assertEquals(6L, body.number("wire_version").orElseThrow().toPlain());
        // each row: the 72 plain values and the 30 derived columns
        assertEquals(60 * (72 + 30), body.array("data").orElseThrow().elements().size());
    }
}
