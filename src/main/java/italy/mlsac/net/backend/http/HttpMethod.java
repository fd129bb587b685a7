package italy.mlsac.net.backend.http;

/** The HTTP verbs a call can use. */
public enum HttpMethod {
    /**
     * The transport attaches a body only for POST. Every other value is sent as GET.
     */
    GET, POST
}
