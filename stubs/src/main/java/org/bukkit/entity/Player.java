// Stand-in for the Bukkit API type org.bukkit.entity.Player (host program not available here): an online player of the
// in-memory server. What the server sends the player is printed as "[to NAME] ..." and kept in messages().
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.type.RespawnAnchor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/**
 * Client actions such as moves, chat, clicks, attacks and item use come in through methods that
 * fire the Bukkit events first and act only when no listener cancels them; what the player would
 * see is recorded by show.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Spigot spigot = new Spigot();
    private volatile boolean op;
    private volatile boolean online = true;
    private volatile int ping;
    private boolean sprinting;
    private boolean sneaking;
    private boolean flying;
    private boolean allowFlight;

    public Player(String name, UUID id, Location at) {
        super(EntityType.PLAYER, id, at);
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isValid() { return online && !isDead(); }
    @Override public boolean hasPermission(String node) { return Bukkit.getServer().hasPermission(op, permissions, node); }
    /** Stand-in: sets a permission node, as a permission plug-in would. */
    public void setPermission(String node, boolean value) { permissions.put(node, value); }
    public boolean isSprinting() { return sprinting; }
    public boolean isSneaking() { return sneaking; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
    /**
     * Nothing sets ping, so this and Spigot.getPing give 0.
     */
    public int getPing() { return ping; }
    /**
     * Always true here; Bukkit gives false for a player hidden from this one.
     */
    public boolean canSee(Player other) { return true; }
    /**
     * Empty here; Bukkit resends the inventory to the client.
     */
    public void updateInventory() { }
    public Spigot spigot() { return spigot; }
    @Override public double getHeight() { return sneaking ? 1.5 : 1.8; }
    @Override public double getEyeHeight() { return sneaking ? 1.27 : 1.62; }
    /** Stand-in: every line this player was shown, oldest first. */
    public List<String> messages() { return received; }

    @Override
    public void sendMessage(String text) { show(null, text); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) { show("sound", sound.name()); }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
                                  double offsetY, double offsetZ, double extra, T data) {
        Class<?> wanted = particle.getDataType();
        if (wanted != Void.class && !wanted.isInstance(data)) {
            throw new IllegalArgumentException("data should be " + wanted + " got " + (data == null ? null : data.getClass()));
        }
        show("particle", particle.name() + " x" + count + " at " + String.format(java.util.Locale.ROOT, "%.1f %.1f %.1f", x, y, z));
    }

    @Override
    public void setVelocity(Vector velocity) {
        super.setVelocity(velocity);
        show("velocity", velocity.toString());
    }

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
        show("effect", effect.getType().name() + " " + effect.getDuration() + "t amplifier " + effect.getAmplifier());
        return super.addPotionEffect(effect);
    }

    public void kickPlayer(String reason) {
        if (!online) return;
        PlayerKickEvent event = new PlayerKickEvent(this, reason == null ? "" : reason);
        call(event);
        if (event.isCancelled()) return;
        show("kicked", event.getReason());
        Bukkit.getServer().quit(this);
    }

    @Override
    public void remove() {
        online = false;
        super.remove();
    }

    @Override
    public boolean teleport(Location to, PlayerTeleportEvent.TeleportCause cause) {
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, to.clone(), cause);
        call(event);
        if (event.isCancelled()) return false;
        setLocation(event.getTo());
        setFallDistance(0.0F);
        standin.packets.ClientLink.teleport(this, event.getTo());
        if (from.getWorld() != event.getTo().getWorld()) call(new PlayerChangedWorldEvent(this, from.getWorld()));
        return true;
    }

    /** Stand-in: a client movement; fires PlayerMoveEvent and returns where the player ends up. */
    public Location moveTo(Location to, boolean onGround) {
        Location from = getLocation();
        PlayerMoveEvent event = new PlayerMoveEvent(this, from, to.clone());
        call(event);
        if (event.isCancelled() || event.getTo() == null) {
            standin.packets.ClientLink.teleport(this, from);
            return from;
        }
        Location target = event.getTo();
        if (target.getWorld() != to.getWorld() || target.distanceSquared(to) > 1e-9) standin.packets.ClientLink.teleport(this, target);
        setFallDistance(onGround ? 0.0F : getFallDistance() + (float) Math.max(0.0, from.getY() - target.getY()));
        setOnGround(onGround);
        setLocation(target);
        return target.clone();
    }

    /** A chat line from the client; a leading slash runs a command after PlayerCommandPreprocessEvent. */
    public boolean chat(String message) {
        // Plain chat is broadcast with no chat event, where Bukkit fires AsyncPlayerChatEvent.
        if (!message.startsWith("/")) {
            Bukkit.getServer().broadcast("<" + name + "> " + message);
            return true;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
        call(event);
        return !event.isCancelled() && Bukkit.dispatchCommand(this, event.getMessage().substring(1));
    }

    /** Stand-in: a hotbar slot change from the client. */
    public void holdSlot(int slot) {
        PlayerItemHeldEvent event = new PlayerItemHeldEvent(this, getInventory().getHeldItemSlot(), slot);
        call(event);
        if (!event.isCancelled()) getInventory().setHeldItemSlot(slot);
    }

    public boolean dropItem(boolean dropAll) {
        ItemStack held = getInventory().getItemInMainHand();
        if (held.getType().isAir()) return false;
        ItemStack thrown = held.clone();
        thrown.setAmount(dropAll ? held.getAmount() : 1);
        Item item = getWorld().dropItem(getEyeLocation(), thrown);
        PlayerDropItemEvent event = new PlayerDropItemEvent(this, item);
        call(event);
        if (event.isCancelled()) {
            item.remove();
            return false;
        }
        use(held, thrown.getAmount());
        return true;
    }

    /** A melee hit, as Paper's HumanEntity#attack: vanilla weapon damage scaled by the attack charge. */
    public void attack(Entity target) {
        String held = getInventory().getItemInMainHand().getType().name();
        // Every sword counts as 7 and every axe as 9 whatever its tier, with no critical hit,
        // enchantment or attribute bonus; a sword at charge 0.5 deals 7 × (0.2 + 0.25 × 0.8) =
        // 2.8.
        double weapon = held.endsWith("_SWORD") ? 7.0 : held.endsWith("_AXE") ? 9.0 : 1.0;
        float charge = getAttackCooldown();
        double amount = weapon * (0.2 + charge * charge * 0.8);
        resetCooldown();
        if (target instanceof EnderCrystal crystal) crystal.hitBy(this, amount);
        else if (target instanceof LivingEntity living) living.damage(amount, this);
    }

    /** Stand-in: a right click on a block with the main hand (crystals, anchors, block placing). */
    public void useItemOn(Block block, BlockFace face) {
        ItemStack held = getInventory().getItemInMainHand();
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, held, block, face, EquipmentSlot.HAND);
        call(event);
        if (event.isCancelled()) return;
        Material in = held.getType();
        if (block.getBlockData() instanceof RespawnAnchor anchor) {
            if (in == Material.GLOWSTONE && anchor.getCharges() < anchor.getMaximumCharges()) {
                anchor.setCharges(anchor.getCharges() + 1);
                block.setBlockData(anchor);
                use(held, 1);
                return;
            }
            if (anchor.getCharges() > 0) {
                explodeAnchor(block);
                return;
            }
        }
        // There is no check that the space above the block is free, which vanilla requires before
        // it places a crystal.
        if (in == Material.END_CRYSTAL && (block.getType() == Material.OBSIDIAN || block.getType() == Material.BEDROCK)) {
            EnderCrystal crystal = new EnderCrystal(block.getLocation().add(0.5, 1.0, 0.5));
            EntityPlaceEvent placed = new EntityPlaceEvent(crystal, this, block, face);
            call(placed);
            if (placed.isCancelled()) crystal.remove();
            else use(held, 1);
        } else if (in.isSolid()) {
            placeBlock(block.getRelative(face), held, block);
        }
    }

    /** Stand-in: the player clicks "respawn" on the death screen. */
    public void respawn() {
        if (!isDead()) return;
        // Always the spawn of the world named "world"; beds and charged anchors are not used as
        // respawn points.
        PlayerRespawnEvent event = new PlayerRespawnEvent(this, Bukkit.getWorld("world").getSpawnLocation());
        call(event);
        setHealth(20.0);
        setLocation(event.getRespawnLocation());
    }

    @Override
    protected void hurtShown(double dealt) {
        show("hurt", String.format(java.util.Locale.ROOT, "%.1f (health %.1f)", dealt, getHealth()));
    }

    @Override
    protected void die() {
        PlayerInventory inventory = getInventory();
        EquipmentSlot hand = inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING ? EquipmentSlot.HAND
                : inventory.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING ? EquipmentSlot.OFF_HAND : null;
        EntityResurrectEvent resurrect = new EntityResurrectEvent(this, hand);
        resurrect.setCancelled(hand == null);
        call(resurrect);
        if (!resurrect.isCancelled()) {
            if (hand == EquipmentSlot.HAND) inventory.setItemInMainHand(null);
            else if (hand == EquipmentSlot.OFF_HAND) inventory.setItemInOffHand(null);
            // Only health is restored; vanilla also clears effects and gives regeneration,
            // absorption and fire resistance.
            setHealth(1.0);
            show("totem", "used");
            return;
        }
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) if (item != null && !item.getType().isAir()) drops.add(item);
        // No experience is dropped.
        PlayerDeathEvent death = new PlayerDeathEvent(this, drops, 0, name + " died");
        call(death);
        if (!death.getKeepInventory()) {
            inventory.clear();
            death.getDrops().forEach(item -> getWorld().dropItemNaturally(getLocation(), item));
        }
        if (death.getDeathMessage() != null) Bukkit.getServer().broadcast(death.getDeathMessage());
    }

    /** Stand-in: prints one line (or one per text line) the player is shown, colours stripped. */
    public void show(String kind, String text) {
        for (String line : ChatColor.stripColor(String.valueOf(text)).split("\n", -1)) {
            String shown = kind == null ? line : kind + ": " + line;
            received.add(shown);
            System.out.println("[to " + name + "] " + shown);
        }
    }

    private void placeBlock(Block target, ItemStack held, Block against) {
        BlockState replaced = target.getState();
        target.setType(held.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(target, replaced, against, held, this, true, EquipmentSlot.HAND);
        call(event);
        if (event.isCancelled() || !event.canBuild()) target.setBlockData(replaced.getBlockData());
        else use(held, 1);
    }

    private void explodeAnchor(Block block) {
        BlockExplodeEvent event = new BlockExplodeEvent(block, block.getState(), new ArrayList<>(List.of(block)), 1.0F);
        call(event);
        if (event.isCancelled()) return;
        block.setType(Material.AIR);
        // This power-5 blast hurts players only, and no block other than the anchor is destroyed,
        // unlike a vanilla anchor explosion.
        EnderCrystal.blast(block.getLocation().add(0.5, 0.5, 0.5), 5.0, null, this, DamageCause.BLOCK_EXPLOSION);
    }

    private void use(ItemStack held, int amount) {
        if (getGameMode() == GameMode.CREATIVE) return;
        held.setAmount(held.getAmount() - amount);
        if (held.getAmount() <= 0) getInventory().setItemInMainHand(null);
    }

    private static void call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
    }

    /** Spigot's extra player methods. */
    public class Spigot {
        public int getPing() { return ping; }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (type == ChatMessageType.ACTION_BAR) show("actionbar", text);
            else show(null, text);
        }
    }
}
