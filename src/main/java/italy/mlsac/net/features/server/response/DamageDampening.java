package italy.mlsac.net.features.server.response;

import italy.mlsac.net.response.BaseDamageCorrection;

/// Dampens a tagged player's incoming damage, scaling every factor the hit carries.
///
/// After the parts are scaled, the base is corrected until the final damage sits at the target,
/// for at most a fixed number of passes.
///
public final class DamageDampening {

  /// How many base corrections to run at most.
  static final int CORRECTION_PASSES = 2;

  private DamageDampening() {}

  /// Scales the hit down by the multiplier across every part and the base.
  ///
  /// @param sheet the hit being rewritten
  /// @param multiplier the fraction it is scaled to
  public static void scale(DamageSheet sheet, double multiplier) {
    // The target is fixed before anything is rewritten. A final damage of 10 with a multiplier of
    // 0.5 gives a target of 5.
    double target = sheet.finalDamage() * multiplier;
    for (String part : sheet.applicableParts()) {
      sheet.rewritePart(part, sheet.part(part) * multiplier);
    }
    // Scaling the parts may miss the target, for example when a factor refuses its rewrite. The
    // base is then corrected, and the loop stops early once no correction is needed.
    for (int pass = 0; pass < CORRECTION_PASSES; pass++) {
      double current = sheet.finalDamage();
      if (!BaseDamageCorrection.needsCorrection(current, target)) {
        return;
      }
      sheet.rewriteBase(BaseDamageCorrection.correctedBase(sheet.baseDamage(), current, target));
    }
  }
}
