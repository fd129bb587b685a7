package italy.mlsac.net.menu;

import java.util.List;

/** What the Crystal module has wired up, as the menu needs to render it. */
public record CrystalModule(boolean onlyAlert, List<Kind> kinds, int tracked) {

  public CrystalModule {
    // Snapshot of kinds. List.copyOf rejects a null list or a null kind.
    kinds = List.copyOf(kinds);
  }

  /** One detector kind and whether it is loaded. */
  public record Kind(String name, boolean enabled) {}
}
