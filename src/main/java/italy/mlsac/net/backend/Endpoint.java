/*
 * Selects which configured backend base a request is sent to.
 */
package italy.mlsac.net.backend;

public enum Endpoint {
    PRIMARY, RESERVE
}
