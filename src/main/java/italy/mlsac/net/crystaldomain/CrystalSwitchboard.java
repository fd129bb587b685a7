package italy.mlsac.net.crystaldomain;

import italy.mlsac.net.scoring.ModelSwitchboard;

/**
 * The Crystal domain's view of the shared switchboard: a model is enabled only
 * when its kind scores under the rules.
 */
public record CrystalSwitchboard(CrystalRules rules) implements ModelSwitchboard {

   @Override
   public boolean enabled(String model) {
      // A model whose kind cannot be read from its name is never enabled.
      return CrystalRules.kindOf(model).map(rules::scores).orElse(false);
   }

   @Override
   public boolean onlyAlertConfigured(String model) {
      return false;
   }

   @Override
   public boolean ultraMode() {
      return false;
   }

   @Override
   public String displayName(String model) {
      // Every model is shown as Flare, whatever its kind.
      return "Flare";
   }
}
