package italy.mlsac.net.features.server.response;

import italy.mlsac.net.clock.RandomSource;

/// Decides the permutation a trick's shuffle follows.
///
/// It is a Fisher-Yates walk driven by a [RandomSource], so a seeded source pins the ordering.
/// The Bukkit trick applies it to a player's inventory.
///
public final class ShuffleOrder {

  /// The purpose label every shuffle draw is made under.
  static final String PURPOSE = "troll.shuffle";

  private final RandomSource random;

  /// Creates the shuffle.
  ///
  /// @param random the provider whose draws it consumes
  public ShuffleOrder(RandomSource random) {
    this.random = random;
  }

  /// Permutes the slots in place.
  ///
  /// @param <T> the slot content type
  /// @param slots the slots to permute
  public <T> void shuffle(T[] slots) {
    // This walks from the last index down to 1, so an array of length 0 or 1 is left unchanged.
    for (int last = slots.length - 1; last > 0; last--) {
      // The bound last + 1 lets a slot swap with itself. For 36 slots the first draw is bounded by
      // 36 for index 35. The int cast cannot overflow because the bound never exceeds the array
      // length.
      int pick = (int) random.nextLong(PURPOSE, last + 1L);
      T kept = slots[last];
      slots[last] = slots[pick];
      slots[pick] = kept;
    }
  }
}
