/*
 * Captures a player's position, body size, view angles and combat and movement state at a
 * caller-supplied nanosecond timestamp into an immutable record. The two-argument capture reads
 * every field from Bukkit, while capture with full=false fills a cheaper subset and puts
 * placeholders in the rest. Game mode, reach, held item and attack speed come from private helpers
 * that turn runtime or linkage errors into a sentinel value. The shorter constructors chain down
 * to the canonical one, filling defaults. Consumers call isFresh before trusting a snapshot, and
 * withPosition copies one with new coordinates.
 */
package italy.mlsac.net.crystal.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;

/**
 * Sentinels used throughout: gameMode is 0 to 3 for survival, creative, adventure and spectator,
 * or -1 when unknown; reach and attackSpeed are -1.0 when unknown; heldItem is UNKNOWN_ITEM when
 * it could not be read.
 */
public record PlayerSnapshot(
        UUID playerId,
        UUID worldId,
        int entityId,
        long capturedNanos,
        double x,
        double y,
        double z,
        double eyeHeight,
        double height,
        double width,
        float yaw,
        float pitch,
        double fallDistance,
        float attackCooldown,
        boolean alive,
        boolean sprinting,
        boolean sneaking,
        boolean climbing,
        boolean inWater,
        boolean blind,
        boolean riding,
        String heldItem,
        double attackSpeed,
        int gameMode,
        double reach) {
    /**
     * Largest age isFresh accepts, 250 ms; an older snapshot is treated as unusable.
     */
    public static final long MAX_AGE_NANOS = 250_000_000L;

    public static final String UNKNOWN_ITEM = "unknown";

    /**
     * Fallback reach for every known game mode except creative, used by reach() only when no reach
     * attribute could be read.
     */
    public static final double SURVIVAL_REACH = 3.0;

    public static final double CREATIVE_REACH = 5.0;

    // Overload with gameMode and reach unknown.
    public PlayerSnapshot(UUID playerId, UUID worldId, int entityId, long capturedNanos, double x, double y, double z,
            double eyeHeight, double height, double width, float yaw, float pitch,
            double fallDistance, float attackCooldown, boolean alive, boolean sprinting,
            boolean sneaking, boolean climbing, boolean inWater, boolean blind, boolean riding,
            String heldItem, double attackSpeed) {
        // -1 for gameMode and -1.0 for reach are the same unknown sentinels the helpers return on
        // failure.
        this(playerId, worldId, entityId, capturedNanos, x, y, z, eyeHeight, height, width, yaw, pitch, fallDistance,
                attackCooldown, alive, sprinting, sneaking, climbing, inWater, blind, riding, heldItem, attackSpeed, -1,
                -1.0);
    }

    // Overload with heldItem and attackSpeed defaulting to absent.
    public PlayerSnapshot(UUID playerId, UUID worldId, int entityId, long capturedNanos, double x, double y, double z,
            double eyeHeight, double height, double width, float yaw, float pitch,
            double fallDistance, float attackCooldown, boolean alive, boolean sprinting,
            boolean sneaking, boolean climbing, boolean inWater, boolean blind, boolean riding) {
        this(playerId, worldId, entityId, capturedNanos, x, y, z, eyeHeight, height, width, yaw, pitch, fallDistance,
                attackCooldown, alive, sprinting, sneaking, climbing, inWater, blind, riding, UNKNOWN_ITEM, -1.0);
    }

    /**
     * Sets every movement and status flag to false, then continues through the chain that fills
     * the unknown item and speed.
     */
    public PlayerSnapshot(UUID playerId, UUID worldId, int entityId, long capturedNanos, double x, double y, double z,
            double eyeHeight, double height, double width, float yaw, float pitch,
            double fallDistance, float attackCooldown, boolean alive) {
        this(playerId, worldId, entityId, capturedNanos, x, y, z, eyeHeight, height, width, yaw, pitch, fallDistance,
                attackCooldown, alive, false, false, false, false, false, false);
    }

    /**
     * An attack cooldown of 1.0f is supplied here; everything else is defaulted by the next
     * constructor down.
     */
    public PlayerSnapshot(UUID playerId, UUID worldId, int entityId, long capturedNanos, double x, double y, double z,
            double eyeHeight, double height, double width, float yaw, float pitch,
            double fallDistance, boolean alive) {
        this(playerId, worldId, entityId, capturedNanos, x, y, z, eyeHeight, height, width, yaw, pitch, fallDistance,
                1.0f, alive);
    }

    /**
     * With full=false, fall distance becomes 0.0, cooldown 1.0f, climbing, water and blindness
     * false, the item UNKNOWN_ITEM and attack speed -1.0; game mode and reach are still resolved.
     */
    public static PlayerSnapshot capture(Player player, long nanos, boolean full) {
        if (full) {
            return capture(player, nanos);
        }
        Location location = player.getLocation();
        return new PlayerSnapshot(
                player.getUniqueId(),
                player.getWorld().getUID(),
                player.getEntityId(),
                nanos,
                location.getX(),
                location.getY(),
                location.getZ(),
                player.getEyeHeight(),
                player.getHeight(),
                player.getWidth(),
                location.getYaw(),
                location.getPitch(),
                0.0,
                1.0f,
                player.isValid() && !player.isDead(),
                player.isSprinting(),
                player.isSneaking(),
                false,
                false,
                false,
                player.isInsideVehicle(),
                UNKNOWN_ITEM,
                -1.0,
                gameMode(player),
                reach(player));
    }

    /**
     * Full capture: each field is read from the player, and the guarded helpers return a sentinel
     * instead of throwing.
     */
    public static PlayerSnapshot capture(Player player, long nanos) {
        Location location = player.getLocation();
        return new PlayerSnapshot(
                player.getUniqueId(),
                player.getWorld().getUID(),
                player.getEntityId(),
                nanos,
                location.getX(),
                location.getY(),
                location.getZ(),
                player.getEyeHeight(),
                player.getHeight(),
                player.getWidth(),
                location.getYaw(),
                location.getPitch(),
                player.getFallDistance(),
                player.getAttackCooldown(),
                player.isValid() && !player.isDead(),
                player.isSprinting(),
                player.isSneaking(),
                climbing(player),
                player.isInWater(),
                player.hasPotionEffect(PotionEffectType.BLINDNESS),
                player.isInsideVehicle(),
                heldItem(player),
                attackSpeed(player),
                gameMode(player),
                reach(player));
    }

    /**
     * A constant this switch does not cover raises an error at runtime, which the catch also maps
     * to -1.
     */
    private static int gameMode(Player player) {
        try {
            GameMode mode = player.getGameMode();
            return switch (mode) {
                case SURVIVAL -> 0;
                case CREATIVE -> 1;
                case ADVENTURE -> 2;
                case SPECTATOR -> 3;
            };
        } catch (RuntimeException | LinkageError e) {
            return -1;
        }
    }

    /**
     * Tries each resolved reach attribute in order and returns the first one the player has. If
     * none applies, reach falls back on game mode: creative gives 5.0, survival, adventure or
     * spectator give 3.0, and an unreadable mode gives -1.0.
     */
    private static double reach(Player player) {
        for (Attribute attribute : ReachAttributes.RESOLVED) {
            try {
                AttributeInstance instance = player.getAttribute(attribute);
                if (instance == null) {
                    continue;
                }
                return instance.getValue();
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        int mode = gameMode(player);
        return mode == 1 ? CREATIVE_REACH : mode >= 0 ? SURVIVAL_REACH : -1.0;
    }

    /**
     * Holder class, so the registry lookup runs once, when reach() is first used. Both keys are
     * tried, and a key that resolves to an attribute already found is not added twice. If neither
     * key resolves, the array is empty and reach() always falls back on game mode.
     */
    private static final class ReachAttributes {
        static final Attribute[] RESOLVED = resolve();

        private static Attribute[] resolve() {
            List<Attribute> found = new ArrayList<>(2);
            for (String key : new String[] { "entity_interaction_range", "player.entity_interaction_range" }) {
                try {
                    Attribute attribute = Registry.ATTRIBUTE
                            .get(NamespacedKey.minecraft(key));
                    if (attribute != null && !found.contains(attribute)) {
                        found.add(attribute);
                    }
                } catch (RuntimeException | LinkageError ignored) {
                }
            }
            return found.toArray(new Attribute[0]);
        }
    }

    /**
     * Caches the lower-case name of each Material by ordinal, so each held-item lookup avoids
     * building a new string.
     */
    private static final class MaterialNames {
        static final String[] BY_ORDINAL = build();

        private static String[] build() {
            try {
                Material[] all = Material.values();
                String[] names = new String[all.length];
                for (Material material : all) {
                    names[material.ordinal()] = material.name().toLowerCase(Locale.ROOT);
                }
                return names;
            } catch (RuntimeException | LinkageError e) {
                return new String[0];
            }
        }

        /**
         * If the cache could not be built (empty array) or the ordinal is outside it, the name is
         * computed directly instead.
         */
        static String of(Material material) {
            int ordinal = material.ordinal();
            if (ordinal < BY_ORDINAL.length && BY_ORDINAL[ordinal] != null) {
                return BY_ORDINAL[ordinal];
            }
            return material.name().toLowerCase(Locale.ROOT);
        }
    }

    private static String heldItem(Player player) {
        try {
            ItemStack item = player.getInventory().getItemInMainHand();
            // A null main-hand stack is reported as "air".
            return item == null ? "air" : MaterialNames.of(item.getType());
        } catch (RuntimeException | LinkageError e) {
            return UNKNOWN_ITEM;
        }
    }

    /**
     * Converts the cooldown period into attacks per second, taking the period in ticks at 20 ticks
     * per second; for example, a period of 12.5 gives 20 / 12.5 = 1.6. Zero, negative or
     * non-finite periods give -1.0.
     */
    private static double attackSpeed(Player player) {
        try {
            float period = player.getCooldownPeriod();
            return (period > 0.0f && Float.isFinite(period)) ? 20.0 / period : -1.0;
        } catch (RuntimeException | LinkageError e) {
            return -1.0;
        }
    }

    /**
     * Only NoSuchMethodError is mapped to false here; any other error from isClimbing propagates
     * to capture.
     */
    private static boolean climbing(Player player) {
        try {
            return player.isClimbing();
        } catch (NoSuchMethodError ignored) {
            return false;
        }
    }

    /**
     * A snapshot is fresh only if the player was alive and the age is between 0 and MAX_AGE_NANOS
     * inclusive. For example, captured at 1,000,000,000 and checked at 1,300,000,000, the age is
     * 300 ms and the snapshot is stale. A negative age, meaning a capture later than now, is also
     * rejected, as is any non-finite coordinate, size, fall distance or cooldown.
     */
    public boolean isFresh(long now) {
        long age = now - capturedNanos;
        return alive
                && age >= 0L
                && age <= MAX_AGE_NANOS
                && Double.isFinite(x)
                && Double.isFinite(y)
                && Double.isFinite(z)
                && Double.isFinite(eyeHeight)
                && Double.isFinite(height)
                && Double.isFinite(width)
                && Double.isFinite(fallDistance)
                && Float.isFinite(attackCooldown);
    }

    /**
     * Same snapshot, including its timestamp, with only the coordinates replaced.
     */
    public PlayerSnapshot withPosition(double px, double py, double pz) {
        return new PlayerSnapshot(playerId, worldId, entityId, capturedNanos, px, py, pz, eyeHeight, height, width, yaw,
                pitch, fallDistance, attackCooldown, alive, sprinting, sneaking, climbing, inWater, blind, riding,
                heldItem, attackSpeed, gameMode, reach);
    }
}
