/*
 * Holds the exact texts that count as stock, so TrickTextChoice can ignore a legacy message that
 * was never customised.
 */
package italy.mlsac.net.suppression.notice;

import java.util.Set;

/** The stock trick texts, which never count as a custom choice. */
public final class StockTrickTexts {

    private static final String BRAND_PREFIX =
            "&#F1F1F1▍ &#D8D8D8M&#BFBFBFL&#A6A6A6S&#8D8D8DA&#747474C ";

    private static final String BUFFER_TAIL =
            " at &#EE1955(&#EE1955B&#E81750u&#E2154Bf&#DC1245f&#D61040e&#CF0E3Br: &f{BUFFER}&#EE1955)&f";

    private final Set<String> texts;

    public StockTrickTexts(Set<String> texts) {
        // Set.copyOf takes an unmodifiable snapshot and throws if given a null element.
        this.texts = Set.copyOf(texts);
    }

    /** The legacy stock trick texts. */
    public static StockTrickTexts legacyEditorTexts() {
        // The first two entries are the brand prefix followed by the English shuffle and drop
        // bodies that SuppressionMessages builds with the " at" tail.
        return new StockTrickTexts(Set.of(
                BRAND_PREFIX + "&f{PLAYER} &7Forced to shuffle his inventory" + BUFFER_TAIL,
                BRAND_PREFIX + "&f{PLAYER} &7Forced to drop his weapon" + BUFFER_TAIL,
                "&c{PLAYER} &7was launched at buffer &f{BUFFER}&7.",
                "&cMLSAC shuffled {PLAYER}'s inventory at buffer {BUFFER}.",
                "&cMLSAC launched {PLAYER}'s weapon at buffer {BUFFER}."));
    }

    /** Exact match against the stock texts. */
    public boolean isStock(String text) {
        // The match is exact, so any change in spacing, colour code or case makes a text count as
        // custom.
        return texts.contains(text);
    }
}
