package italy.mlsac.net.guard;

import java.util.Optional;

/**
 * The literal prefix prepended to Bedrock player names on this server, if any.
 */
public interface BedrockPrefix {

    /** Nothing prepended. */
    BedrockPrefix NONE = Optional::empty;

    /**
     * Empty when Bedrock names carry no prefix; NONE always answers empty.
     */
    Optional<String> prefix();
}
