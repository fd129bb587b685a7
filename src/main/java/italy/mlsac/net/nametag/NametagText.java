package italy.mlsac.net.nametag;

import italy.mlsac.net.scoring.ModelResult;
import italy.mlsac.net.text.HexColorNormalizer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * A tag's lines, composed from a suspect's mean and recent checks.
 *
 * <p>Every configured line template has {@code {AVG}} replaced by the shaded
 * mean of the shown checks and {@code {HIST}} by the shown checks themselves,
 * each drawn with its model family's item template. A model no family
 * recognises shows as {@code ?}.
 *
 * @see NametagSettings
 */
public final class NametagText {

    /** The line drawn for a suspect with no history yet. */
    public static final String EMPTY_LINE = "&7no average &8/ &7no history yet";

    /** A past check whose model no family recognises. */
    static final String ITEM_UNSEEN = "?";

    private final HexColorNormalizer colors;

    /**
     * The text composer.
     *
     * @param colors the normaliser applied to every composed line
     */
    public NametagText(final HexColorNormalizer colors) {
        this.colors = colors;
    }

    /**
     * What to draw for a trail, or nothing at all.
     *
     * @param history     the trail, oldest check first
     * @param settings    how the tag reads
     * @return the drawn lines, or empty when the tag is disabled or has nothing to draw
     */
    public Optional<TagLines> build(
            final List<ModelResult> history,
            final NametagSettings settings) {
        // A disabled tag draws nothing, even when the history is empty and drawing blank tags is
        // asked for.
        if (!settings.enabled()) {
            return Optional.empty();
        }

        // With no checks there is no mean to shade, so a fixed line is drawn instead. It passes
        // through the colour normaliser but through none of the templates.
        if (history.isEmpty()) {
            return settings.drawWhenBlank()
                    ? Optional.of(TagLines.single(colors.normalise(EMPTY_LINE)))
                    : Optional.empty();
        }

        // Only the newest checks are shown. For example, with 12 checks and a limit of 5, the view
        // is indices 7 up to 12.
        final var pastChecksShown = settings.limits().pastChecksShown();
        // This is a view over history, not a copy, so history must not change while shown is in
        // use. The max guards a history shorter than the limit.
        final var shown = history.subList(
                Math.max(0, history.size() - pastChecksShown), history.size());

        // The mean is of the shown checks only, not of the whole history.
        final var mean = shown.stream().mapToDouble(ModelResult::probability).average().orElse(0);
        // The mean is rounded, while items are truncated, so they can disagree by one. For
        // example, a mean of 0.876 reads 88, but a single check of 0.876 reads 87.
        final var average = Math.round(mean * 100);
        // The band is picked by the rounded percentage, not by the raw mean.
        final var meanShade = MeanShadeThreshold.forValue(settings.bands(), average).prefix();
        final var averageText = meanShade + average;

        // The items are built once and shared by every line template.
        final var items = items(shown, settings);
        final var lines = settings.templates().lines().stream()
                .map(template -> colors.normalise(template
                        .replace("{AVG}", averageText)
                        .replace("{HIST}", items)))
                .toList();

        return Optional.of(new TagLines(lines));
    }

    /** The shown checks' items, separated by single spaces. */
    private static String items(final List<ModelResult> shown, final NametagSettings settings) {
        final var builder = new StringBuilder();
        for (var index = 0; index < shown.size(); index++) {
            if (index > 0) {
                builder.append(' ');
            }
            builder.append(item(shown.get(index), settings));
        }
        return builder.toString();
    }

    /**
     * One past check as drawn: its model family's item template with the
     * probability as a truncated percentage.
     *
     * @param result   the check to draw
     * @param settings whose per-model templates dress the item
     * @return the item to draw for it, or {@value #ITEM_UNSEEN} for an unknown model
     */
    private static String item(final ModelResult result, final NametagSettings settings) {
        final var family = ModelFamily.of(result.model());
        if (family.isEmpty()) {
            return ITEM_UNSEEN;
        }

        // The conversion truncates toward zero: 0.999 gives 99, and only exactly 1.0 gives 100.
        return family.get().format(settings)
                .replace("{RESULT}", Long.toString(
                        BigDecimal.valueOf(result.probability()).movePointRight(2).longValue()));
    }

    /**
     * The model families, matched by a marker in the model's name; the first
     * matching family in declaration order wins.
     */
    enum ModelFamily {

        /**
         * Order decides ties, because of() takes the first marker found. A name holding both
         * "ultra" and "pro" is ULTRA, and "pulse" is tried before everything.
         */
        PULSE("pulse", TagTemplates::pulseItem),

        ULTRA("ultra", TagTemplates::ultraItem),

        PRO("pro", TagTemplates::proItem),

        FAST("fast", TagTemplates::fastItem),

        /** Drawn with the fast item template. */
        MINI("mini", TagTemplates::fastItem);

        /** The substring of the model's name this family answers to. */
        private final String marker;

        /** The item template the settings carry for this family. */
        private final Function<TagTemplates, String> format;

        /**
         * A family of the roster.
         *
         * @param marker  the model-name substring identifying it
         * @param format  the item template to draw it with
         */
        ModelFamily(final String marker, final Function<TagTemplates, String> format) {
            this.marker = marker;
            this.format = format;
        }

        /**
         * The family a named model answers to.
         *
         * @param model the model's name, as the result carries it
         * @return the matching family, or empty for a model no family recognises
         */
        static Optional<ModelFamily> of(final String model) {
            for (final var family : values()) {
                // This is a case-sensitive substring test, so "Pro" matches no family.
                if (model.contains(family.marker)) {
                    return Optional.of(family);
                }
            }

            return Optional.empty();
        }

        /**
         * This family's item template.
         *
         * @param settings whose templates the item takes
         * @return the template, still carrying its result token
         */
        String format(final NametagSettings settings) {
            return format.apply(settings.templates());
        }
    }
}
