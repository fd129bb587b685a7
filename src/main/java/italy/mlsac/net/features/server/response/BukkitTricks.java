package italy.mlsac.net.features.server.response;

import italy.mlsac.net.response.TrickHands;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/// Bukkit `TrickHands`. Scrambles through the [ShuffleOrder],
/// throws the held blade through the [ThrowVelocity] fling, and shoves through the launch,
/// all no-ops with a `false` verdict when the player has already gone.
///
public final class BukkitTricks implements TrickHands {

  /// The name suffix that makes an item count as a blade.
  static final String BLADE_SUFFIX = "_SWORD";

  private final ShuffleOrder order;

  /// Creates the Bukkit tricks.
  ///
  /// @param order the shuffle permutation it applies
  public BukkitTricks(ShuffleOrder order) {
    this.order = order;
  }

  @Override
  public boolean scrambleInventory(UUID player) {
    // A player who is not online gets no scramble, and the call reports false.
    return online(player)
        .map(
            found -> {
              PlayerInventory inventory = found.getInventory();
              // The contents are shuffled and then written back whole with setContents, so the new
              // order lands in the inventory in one step.
              ItemStack[] contents = inventory.getContents();
              order.shuffle(contents);
              inventory.setContents(contents);
              // This pushes the reordered slots to the player's client.
              found.updateInventory();
              return true;
            })
        .orElse(false);
  }

  @Override
  public boolean flingHeldItem(UUID player, boolean bladeRequired, double horizontal,
      double vertical) {
    return online(player)
        .map(
            found -> {
              PlayerInventory inventory = found.getInventory();
              ItemStack held = inventory.getItemInMainHand();
              // An empty hand, air or a stack of zero or fewer items leaves nothing to throw, so
              // the call reports false and the hand is left alone.
              if (held == null
                  || held.getType().isAir()
                  || held.getAmount() <= 0) {
                return false;
              }
              // A blade is any material whose name ends in the suffix. Upper-casing with
              // Locale.ROOT keeps the match the same under every server locale.
              if (bladeRequired && !held.getType().name().toUpperCase(Locale.ROOT).endsWith(BLADE_SUFFIX)) {
                return false;
              }
              // The copy is taken before the hand is emptied, so the thrown item survives the
              // clear and ends up only on the ground.
              ItemStack thrown = held.clone();
              inventory.setItemInMainHand(null);
              Location eye = found.getEyeLocation();
              // Dropping at eye height lets the fling follow the look direction from where the
              // player sees.
              Item dropped = found.getWorld().dropItem(eye, thrown);
              dropped.setVelocity(ThrowVelocity.along(eye.getDirection(), horizontal, vertical));
              return true;
            })
        .orElse(false);
  }

  @Override
  public boolean launch(UUID player, double horizontal, double vertical) {
    return online(player)
        .map(
            found -> {
              // This uses `against`, so the player is pushed opposite to where they look.
              found.setVelocity(ThrowVelocity.against(found.getLocation().getDirection(), horizontal, vertical));
              return true;
            })
        .orElse(false);
  }

  /**
   * Every trick maps an offline or unknown player to an empty result, which is why each one falls
   * back to false.
   */
  private static Optional<Player> online(UUID player) {
    return Optional.ofNullable(Bukkit.getPlayer(player));
  }
}
