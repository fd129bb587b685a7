package italy.mlsac.net.menu;

import java.util.List;

/** What a cell wears: material tag, display name and lore lines. */
public record ItemFace(String material, String name, List<String> lore) {

  /** The material of a player head. */
  public static final String PLAYER_HEAD = "PLAYER_HEAD";

  /** The name empty filler cells wear. */
  public static final String FILLER_NAME = " ";

  /**
   * Copied, so every face carries a fixed lore. A null list or line throws.
   */
  public ItemFace {
    lore = List.copyOf(lore);
  }
}
