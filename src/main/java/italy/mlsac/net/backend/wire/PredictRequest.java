package italy.mlsac.net.backend.wire;

import italy.mlsac.net.backend.http.HttpHeader;

import java.util.List;

/**
 * One prediction request after the wire protocol shaped it: the bytes to send,
 * and anything the protocol adds beyond the baseline headers.
 *
 * @param wireVersion the payload version the server is told about
 * @param body the request bytes
 * @param extraHeaders headers beyond the baseline; copied, may be empty
 */
public record PredictRequest(
        int wireVersion,
        byte[] body,
        List<HttpHeader> extraHeaders) {

    public PredictRequest {
        // List.copyOf gives an unmodifiable list and throws on a null list or null entries. Later
        // changes to the caller's list do not reach the request.
        extraHeaders = List.copyOf(extraHeaders);
    }
}
