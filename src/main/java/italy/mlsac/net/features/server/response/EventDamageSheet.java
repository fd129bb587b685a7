package italy.mlsac.net.features.server.response;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.entity.EntityDamageEvent;

/// A `DamageSheet` over a live `EntityDamageEvent`.
///
/// A rewrite is skipped on a factor that is not applicable, and one the server claims to
/// honor but refuses anyway is swallowed.
///
public final class EventDamageSheet implements DamageSheet {

  private final EntityDamageEvent event;

  /// Creates the sheet over one event.
  ///
  /// @param event the damage event it rewrites
  public EventDamageSheet(EntityDamageEvent event) {
    this.event = event;
  }

  @Override
  public List<String> applicableParts() {
    List<String> parts = new ArrayList<>();
    // Parts come out in the enum's declaration order, and only the modifiers this event applies
    // are listed.
    for (EntityDamageEvent.DamageModifier modifier : EntityDamageEvent.DamageModifier.values()) {
      if (event.isApplicable(modifier)) {
        parts.add(modifier.name());
      }
    }
    return parts;
  }

  @Override
  public double part(String name) {
    // `valueOf` throws on a name that is not a modifier constant. Names from applicableParts
    // always resolve.
    return event.getDamage(EntityDamageEvent.DamageModifier.valueOf(name));
  }

  @Override
  public void rewritePart(String name, double value) {
    EntityDamageEvent.DamageModifier modifier =
        EntityDamageEvent.DamageModifier.valueOf(name);
    // Only factors the event applies are written. Others are left untouched.
    if (!event.isApplicable(modifier)) {
      return;
    }
    try {
      // A refused write leaves the factor at its old value. DamageDampening's base correction then
      // absorbs the gap.
      event.setDamage(modifier, value);
    } catch (UnsupportedOperationException alreadyFinal) {
      // the server claims to honor this factor but does not; the correction folds it in.
    }
  }

  @Override
  public double baseDamage() {
    return event.getDamage();
  }

  @Override
  public void rewriteBase(double value) {
    // Only the base changes here. Modifiers keep whatever was last written to them.
    event.setDamage(value);
  }

  @Override
  public double finalDamage() {
    return event.getFinalDamage();
  }
}
