package italy.mlsac.net.menu;

import java.util.Optional;
import java.util.UUID;

/** What the menu reads from the Crystal module. With the module off, {@link #OFF} answers
 *  empty. */
public interface CrystalReadout {

  /** The Crystal module while it is enabled, empty otherwise. */
  Optional<CrystalModule> module();

  /** The read of one player by uuid, or none. */
  Optional<CrystalState> state(UUID player);

  /** The read of one player by name, or none. */
  Optional<CrystalState> state(String player);

  /** The reader with the module off: no module and no player state. */
  CrystalReadout OFF = new CrystalReadout() {
    // Every lookup answers empty, so callers get the module-off view without null checks.
    @Override
    public Optional<CrystalModule> module() {
      return Optional.empty();
    }

    @Override
    public Optional<CrystalState> state(UUID player) {
      return Optional.empty();
    }

    // Name lookups answer empty too, for any name.
    @Override
    public Optional<CrystalState> state(String player) {
      return Optional.empty();
    }
  };
}
