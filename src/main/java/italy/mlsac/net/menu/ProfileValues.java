/*
 * Builds the header token set for a player's profile from the dossier, the player name and the
 * time formatter. Detection counts, scores and punishment tallies are read straight from the
 * dossier. Seen times and ages are formatted through DossierTimes. The model summary and the last
 * punishment each fall back to a dash when there is nothing to show.
 */
package italy.mlsac.net.menu;

import italy.mlsac.net.dossier.DossierTimes;
import italy.mlsac.net.dossier.HistoryEntry;
import italy.mlsac.net.dossier.ModelTally;
import italy.mlsac.net.dossier.PlayerDossier;
import italy.mlsac.net.text.TemplateValues;

import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The header tokens of the player menu. The last punishment, if any, contributes its shown action
 * name and age; without one both read a dash.
 */
public final class ProfileValues {

    /**
     * Cap on models in {MODELS}: with five models only the first three, in the order models()
     * returns them, are joined.
     */
    static final int SHOWN_MODELS = 3;

    private ProfileValues() { }

    /** The full value set for a player's profile. */
    public static TemplateValues of(PlayerDossier dossier, String player, DossierTimes times) {
        // Empty when there are no punishments, which makes both {LAST_ACTION} and {LAST_AGO} read
        // "-".
        Optional<HistoryEntry> last = dossier.punishments().last();
        // Each model renders through model(), and entries are joined by a dark grey comma.
        String models = dossier.detections().models().stream().limit(SHOWN_MODELS)
                .map(ProfileValues::model).collect(Collectors.joining("\u00a78, "));
        return TemplateValues.of("{PLAYER}", player)
                .and("{FIRST_SEEN}", times.stamp(dossier.firstSeen()))
                .and("{LAST_SEEN}", times.stamp(dossier.lastSeen()))
                .and("{LAST_SEEN_AGO}", times.ago(dossier.lastSeen()))
                .and("{TOTAL}", dossier.detections().total())
                .and("{DAY}", dossier.detections().day())
                .and("{WEEK}", dossier.detections().week())
                .and("{MAX}", ValueShade.twoDecimals(dossier.detections().max()))
                .and("{AVG}", ValueShade.twoDecimals(dossier.detections().average()))
                .and("{MODELS}", models.isEmpty() ? "-" : models)
                .and("{KICKS}", dossier.punishments().kicks())
                .and("{BANS}", dossier.punishments().bans())
                .and("{PUNISHMENTS}", dossier.punishments().total())
                .and("{SUPPRESSIONS}", dossier.suppressionTotal())
                .and("{LAST_ACTION}", last.map(entry -> DossierShades.shownAction(entry.action()))
                        .orElse("-"))
                .and("{LAST_AGO}", last.map(entry -> times.ago(entry.at())).orElse("-"));
    }

    /**
     * Formats one model as a white name and count followed by its maximum in dark grey
     * parentheses. The maximum is tinted by ValueShade, so the closing bracket sets its own colour
     * after the reset that the tinted value ends with.
     */
    private static String model(ModelTally tally) {
        return "\u00a7f" + tally.model() + " " + tally.count()
                + " \u00a78(" + ValueShade.twoDecimals(tally.max()) + "\u00a78)";
    }
}
