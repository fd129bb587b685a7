/*
 * Fills penalty command templates with the flagged player's nick, offence level, probability and
 * buffer, each reachable under a brace and an angle-bracket spelling.
 */
package italy.mlsac.net.punishment;

import italy.mlsac.net.scoring.FlagContext;
import italy.mlsac.net.text.DisplayNumbers;
import italy.mlsac.net.text.TemplateValues;

/** Placeholder resolver for configured penalty-command templates. */
public final class PenaltyText {

    private PenaltyText() {}

    /**
     * Substitutes player nick, offence level, probability text, and buffer text.
     */
    public static String resolve(final String template, final FlagContext target) {
        // Both spellings map to one value, and probability and buffer are rendered to two
        // decimals. For nick Bob at level 3, "kick {PLAYER} VL:<vl>" becomes "kick Bob VL:3".
        return TemplateValues.none()
                .aliases(target.playerNick(), "{PLAYER}", "<player>")
                .aliases(target.offenceLevel(), "{VL}", "<vl>")
                .aliases(DisplayNumbers.twoDecimals(target.probability()), "{PROBABILITY}", "<probability>")
                .aliases(DisplayNumbers.twoDecimals(target.buffer()), "{BUFFER}", "<buffer>")
                .apply(template);
    }
}
