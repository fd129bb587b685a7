/*
 * Enumerates five field kinds: integer, number, single, flag and text.
 */
package italy.mlsac.net.pipeline.restore;

enum FieldKind {
    INTEGER, NUMBER, SINGLE, FLAG, TEXT
}
