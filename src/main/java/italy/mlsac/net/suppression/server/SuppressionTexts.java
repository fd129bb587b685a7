package italy.mlsac.net.suppression.server;

import java.util.Optional;

/** Portable suppression text: preset overrides, the bundle and the prefix. */
public interface SuppressionTexts {

    /**
     * A preset's override over the bundle.
     *
     * @return the override text, when there is one
     */
    Optional<String> presetOverride(String preset);

    /** A bundle message by key. */
    String bundled(String key);

    /** The prefix suppression messages carry. */
    String prefix();
}
