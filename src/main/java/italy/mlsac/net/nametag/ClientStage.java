package italy.mlsac.net.nametag;

/**
 * Which protocol stage a viewer's connection is in; that decides whether entity packets may be
 * sent to them.
 */
public enum ClientStage {

    /** Play-state packets apply now. */
    IN_WORLD,

    /** Configuration stage: entity packets must not be sent. */
    CONFIGURING;

    /** Whether entity-related packets may currently be sent to this viewer. */
    public boolean acceptsEntities() {
        return this == IN_WORLD;
    }
}
