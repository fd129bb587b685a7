/*
 * Wraps one live Bukkit player as a suspect body: the read methods report their state, and the
 * write methods change their inventory or motion. Inventory changes end with updateInventory to
 * resend contents to the client. The owner lock is handed in by the resolver and is used only when
 * the held stack is dropped.
 */
package italy.mlsac.net.suppression.server.bukkit.body;

import italy.mlsac.net.suppression.motion.Vec3;
import italy.mlsac.net.suppression.server.SuspectBody;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * One suspect as a {@link SuspectBody}, over the Bukkit player they resolve to.
 */
final class BukkitSuspectBody implements SuspectBody {

    private final Player player;
    private final ItemOwnerLock ownerLock;

    BukkitSuspectBody(Player player, ItemOwnerLock ownerLock) {
        this.player = player;
        this.ownerLock = ownerLock;
    }

    @Override
    public UUID id() {
        return player.getUniqueId();
    }

    @Override
    public boolean dead() {
        return player.isDead();
    }

    @Override
    public boolean creativeOrSpectator() {
        GameMode mode = player.getGameMode();
        return mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
    }

    @Override
    public boolean gliding() {
        return player.isGliding();
    }

    @Override
    public boolean mounted() {
        return player.isInsideVehicle();
    }

    @Override
    public Vec3 lookDirection() {
        // Bukkit derives this unit vector from the player's yaw and pitch.
        Vector direction = player.getLocation().getDirection();
        return new Vec3(direction.getX(), direction.getY(), direction.getZ());
    }

    @Override
    public int storageSize() {
        return player.getInventory().getStorageContents().length;
    }

    @Override
    public void permuteStorage(int[] sourceSlotForSlot) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] storage = inventory.getStorageContents();
        ItemStack[] permuted = new ItemStack[storage.length];
        for (int slot = 0; slot < permuted.length; slot++) {
            permuted[slot] = storage[sourceSlotForSlot[slot]];
        }
        inventory.setStorageContents(permuted);
        player.updateInventory();
    }

    @Override
    public Optional<String> mainHandMaterial() {
        Material material = player.getInventory().getItemInMainHand().getType();
        // An empty result means the main hand holds nothing, whichever air material is reported.
        return material.isAir() ? Optional.empty() : Optional.of(material.name());
    }

    @Override
    public void dropMainHand(Vec3 velocity, int pickupDelayTicks) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        // With nothing held, nothing is dropped, locked or resent.
        if (held.getType().isAir()) return;

        // The hand is emptied before the drop is spawned, so the stack does not stay in the hand
        // and also lie in the world.
        inventory.setItemInMainHand(new ItemStack(Material.AIR));
        Item dropped = player.getWorld().dropItem(player.getEyeLocation(), held);
        dropped.setVelocity(new Vector(velocity.x(), velocity.y(), velocity.z()));
        dropped.setPickupDelay(pickupDelayTicks);
        // Where the server has no owner API, the pickup delay set above is the only lock.
        ownerLock.lockTo(dropped, player.getUniqueId());
        player.updateInventory();
    }

    @Override
    public void pushVelocity(Vec3 velocity) {
        player.setVelocity(new Vector(velocity.x(), velocity.y(), velocity.z()));
    }
}
