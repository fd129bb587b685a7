/*
 * Builds NametagSettings from the overhead-tag section. Templates, limits, colour bands, display
 * and layout each come from their own static helper, and the enabled and draw-when-blank flags
 * pass straight through. No state is kept between calls.
 */
package italy.mlsac.net.features.settings;

import italy.mlsac.net.config.hologram.HologramDisplay;
import italy.mlsac.net.config.hologram.OverheadTagConfig;
import italy.mlsac.net.config.hologram.TagFormats;
import italy.mlsac.net.config.hologram.TagPlacement;
import italy.mlsac.net.config.hologram.TagReach;
import italy.mlsac.net.nametag.Billboard;
import italy.mlsac.net.nametag.MeanShadeThreshold;
import italy.mlsac.net.nametag.NametagDisplay;
import italy.mlsac.net.nametag.NametagSettings;
import italy.mlsac.net.nametag.OwnTag;
import italy.mlsac.net.nametag.TagLayout;
import italy.mlsac.net.nametag.TagLimits;
import italy.mlsac.net.nametag.TagTemplates;

import java.util.List;

/// Translates the hologram config into the plugin-agnostic `NametagSettings` the tag task reads.
///
/// Every value is carried across unchanged and only restated.
///
final class NametagTranslation {

  /// Translates the operator's config.
  ///
  /// @param config the overhead-tag section
  ///
  /// @return the settings the tag task reads
  NametagSettings translate(OverheadTagConfig config) {
    // Argument order must match the NametagSettings components: limits come before the
    // draw-when-blank flag, and shades and display come after it.
    return new NametagSettings(
        config.enabled(),
        templates(config),
        limits(config),
        config.drawWhenBlank(),
        shades(config),
        display(config.display()),
        layout(config));
  }

  private static TagTemplates templates(OverheadTagConfig config) {
    // The line format and every per-tier item format come from this one formats subsection.
    TagFormats formats = config.formats();
    return new TagTemplates(
        formats.lines(),
        formats.fastItem(),
        formats.proItem(),
        formats.ultraItem(),
        formats.pulseItem());
  }

  private static TagLayout layout(OverheadTagConfig config) {
    TagPlacement placement = config.placement();
    // The show-self flag is turned into an OwnTag through OwnTag.of, and the extra height passes
    // as is.
    return new TagLayout(placement.extraHeight(), OwnTag.of(placement.showSelf()));
  }

  private static TagLimits limits(OverheadTagConfig config) {
    TagReach reach = config.reach();
    // Pairs how many past checks are shown with the block distance within which a tag is seen.
    return new TagLimits(reach.pastChecksShown(), reach.seenWithinBlocks());
  }

  private static List<MeanShadeThreshold> shades(OverheadTagConfig config) {
    // Each colour band becomes one threshold, in configured order, in an unmodifiable list.
    return config.bands().stream()
        .map(band -> new MeanShadeThreshold(band.from(), band.color(), band.bold()))
        .toList();
  }

  private static NametagDisplay display(HologramDisplay display) {
    // The billboard is converted by constant name, so both enums must share their names. An
    // unmatched name makes valueOf throw IllegalArgumentException.
    return new NametagDisplay(
        display.background(),
        display.backgroundRgb(),
        display.backgroundOpacity(),
        display.shadow(),
        display.visibleThroughWalls(),
        display.scale(),
        Billboard.valueOf(display.billboard().name()));
  }
}
