package italy.mlsac.net.pipeline.rows;

/**
 * How far the player moved over this row.
 *
 * @param valid whether a before-and-after position exists to subtract
 * @param x movement on X
 * @param y vertical movement
 * @param z movement on Z
 */
public record MoveDelta(boolean valid, double x, double y, double z) {
}
