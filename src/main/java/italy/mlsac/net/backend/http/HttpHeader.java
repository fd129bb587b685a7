package italy.mlsac.net.backend.http;

/** One request header, sent as written. */
public record HttpHeader(String name, String value) {
}
