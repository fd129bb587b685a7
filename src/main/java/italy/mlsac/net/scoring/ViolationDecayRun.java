package italy.mlsac.net.scoring;

import java.util.function.Supplier;

/**
 * Pays stored flags off when the rules say so, skipping whoever is in combat.
 */
public final class ViolationDecayRun implements Runnable {

  private final ViolationLedger ledger;
  private final Supplier<ViolationDecayRules> rules;
  private final CombatProbe combat;

  public ViolationDecayRun(
      ViolationLedger ledger, Supplier<ViolationDecayRules> rules, CombatProbe combat) {
    this.ledger = ledger;
    this.rules = rules;
    this.combat = combat;
  }

  @Override
  public void run() {
    // The rules are read on every run, so toggling or changing the amount takes effect without
    // rescheduling. While disabled, levels stay untouched.
    ViolationDecayRules current = rules.get();
    if (!current.enabled()) {
      return;
    }
    // Players the probe reports in combat keep their full level for this run.
    ledger.decay(current.amount(), combat::inLegacyCombat);
  }
}
