package italy.mlsac.net.config.suppression;

import italy.mlsac.net.config.SettingsLayer;
import italy.mlsac.net.config.response.TrickKind;

import java.util.Optional;

/**
 * Parser of a kind-named trick: no field beyond {@code type} and the
 * optional {@code stage}.
 */
final class TrickActionParser implements SuppressionVerbReader {

    private final TrickKind kind;

    TrickActionParser(TrickKind kind) {
        this.kind = kind;
    }

    @Override
    public String type() {
        return kind.id();
    }

    @Override
    public boolean allowedInBufferRules() {
        return true;
    }

    @Override
    public Optional<SuppressionAction> parse(SettingsLayer action, int stage) {
        // Never fails: the type lookup already chose this kind and stage is already parsed. Any
        // other fields are ignored.
        return Optional.of(new TrickAction(stage, kind));
    }
}
