package italy.mlsac.net.nametag;

/**
 * One (index, value) entry of a metadata packet.
 *
 * @param index client entity-data index
 * @param value the typed value
 */
public record MetaEntry(int index, MetaValue value) {
}
