/*
 * Names PlayerTurn's cache slots; each constant's ordinal is its slot index.
 */
package italy.mlsac.net.pipeline.turn;

public enum TurnPart {
    SAMPLE_TRACK,
    LIVE_TRACKER,
    LEGACY_COMBAT,
    COMPENSATED_VIEWER,
    SERVER_PLAYER,
    STREAM_GATE
}
