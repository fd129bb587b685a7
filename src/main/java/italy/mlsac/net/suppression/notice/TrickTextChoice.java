package italy.mlsac.net.suppression.notice;

import italy.mlsac.net.suppression.plan.TrickTuning;
import italy.mlsac.net.suppression.plan.TrickType;
import italy.mlsac.net.suppression.server.SuppressionTexts;

import java.util.Optional;

/** Decides what words a trick is said with — override, else legacy, else bundled. */
public final class TrickTextChoice {

    private final SuppressionTexts texts;
    private final StockTrickTexts stock;

    public TrickTextChoice(SuppressionTexts texts, StockTrickTexts stock) {
        this.texts = texts;
        this.stock = stock;
    }

    /** The template for this trick, or empty when the chosen text is blank. */
    public Optional<StaffTemplate> templateFor(TrickType type, TrickTuning tuning) {
        // An override that is present always wins. If it is blank, the trick gets no line, with no
        // fallback.
        Optional<String> override = texts.presetOverride(type.profile().messageKey());
        if (override.isPresent()) {
            return prefixed(override.get());
        }

        // The legacy message must not be null, since isBlank is called on it.
        String legacy = tuning.legacyMessage();
        // Stock legacy texts are ignored so that the bundled, translated text applies. Only a text
        // the user edited is kept.
        if (!legacy.isBlank() && !stock.isStock(legacy)) {
            // Shown with no prefix, since stock legacy lines carried their own prefix.
            return Optional.of(StaffTemplate.bare(legacy));
        }

        return prefixed(texts.bundled(type.profile().messageKey()));
    }

    private Optional<StaffTemplate> prefixed(String body) {
        if (body == null || body.isBlank()) {
            return Optional.empty();
        }
        return Optional.of(new StaffTemplate(texts.prefix(), body));
    }
}
