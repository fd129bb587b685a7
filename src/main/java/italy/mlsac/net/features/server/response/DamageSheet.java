package italy.mlsac.net.features.server.response;

import java.util.List;

/// A damage-event's factors, read out so they can be scaled.
///
public interface DamageSheet {

  /// Returns the factors the hit currently applies.
  ///
  /// @return the applicable factor names
  List<String> applicableParts();

  /// Returns one factor's current value.
  ///
  /// @param name the factor's name
  ///
  /// @return its value
  double part(String name);

  /// Rewrites one factor.
  ///
  /// @param name the factor's name
  /// @param value the value to write
  void rewritePart(String name, double value);

  /// Returns the base damage.
  ///
  /// @return the base damage
  double baseDamage();

  /// Rewrites the base damage.
  ///
  /// @param value the value to write
  void rewriteBase(double value);

  /// Returns the damage the event will apply to the body.
  ///
  /// @return the final damage
  double finalDamage();
}
