package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.response.TrickKind;

/**
 * Launches one of the catalogued tricks, named by its kind.
 */
public record TrickAction(int stage, TrickKind kind) implements SuppressionAction {
    /**
     * The key equals the action type, because TrickActionParser registers under kind.id().
     */
    @Override public String kindKey() { return kind.id(); }
}
