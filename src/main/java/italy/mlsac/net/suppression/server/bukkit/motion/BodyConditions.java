package italy.mlsac.net.suppression.server.bukkit.motion;

import italy.mlsac.net.suppression.lag.runtime.BodyCondition;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;

/**
 * Derives the living {@link BodyCondition}s from the body's own state each tick, so a lag strategy
 * can recognise the body's environment and switch to the patterns that fit it.
 *
 * Each condition is answered by its own private probe i.e. {@code BodyConditions} is only the place
 * that gathers them.
 *
 * Water is read from the blocks the body occupies at the feet and the eyes
 * ({@link Block#isLiquid()}, waterlogged blocks and the always-submerged blocks).
 */
public final class BodyConditions {

    /**
     * The seafloor and column blocks that force the {@code IN_LIQUID} condition regardless of
     * whether the probed cells happen to be one of the liquids.
     */
    private static final Set<String> ALWAYS_SUBMERGED = Set.of("BUBBLE_COLUMN", "KELP", "KELP_PLANT",
        "SEAGRASS", "TALL_SEAGRASS");

    private final List<ConditionProbe> probes;

    /**
     * Wires each condition to the probe that reads it, fixing the climbing read to whichever
     * detection this server needs.
     *
     * @param climbCheck reads whether the body is climbing
     */
    public BodyConditions(final ClimbCheck climbCheck) {
        // Every probe runs on each read, and the result set keeps enum order, so the order of this
        // list never changes the answer. Several conditions can hold at once, for example SWIMMING
        // together with IN_LIQUID.
        this.probes = List.of(
            new ConditionProbe(BodyCondition.GLIDING, LivingEntity::isGliding),
            new ConditionProbe(BodyCondition.SWIMMING, LivingEntity::isSwimming),
            new ConditionProbe(BodyCondition.IN_LIQUID, BodyConditions::submerged),
            new ConditionProbe(BodyCondition.CLIMBING, climbCheck::climbing),
            new ConditionProbe(BodyCondition.FLYING, Player::isFlying),
            new ConditionProbe(BodyCondition.IN_VEHICLE, Entity::isInsideVehicle),
            new ConditionProbe(BodyCondition.SLEEPING, LivingEntity::isSleeping),
            new ConditionProbe(BodyCondition.DEAD, Entity::isDead),
            new ConditionProbe(BodyCondition.CREATIVE_OR_SPECTATOR, BodyConditions::creativeOrSpectator),
            new ConditionProbe(BodyCondition.LEVITATING, p -> p.hasPotionEffect(
                PotionEffectType.LEVITATION)),
            new ConditionProbe(BodyCondition.SLOW_FALLING, p -> p.hasPotionEffect(
                PotionEffectType.SLOW_FALLING)),
            new ConditionProbe(BodyCondition.RIPTIDE, LivingEntity::isRiptiding)
        );
    }

    /**
     * The conditions holding for the body right now.
     *
     * @param player the player to read
     *
     * @return a fresh set of the conditions present
     */
    public Set<BodyCondition> of(final Player player) {
        // A fresh EnumSet on each call, so callers may keep or change it. It is empty when no
        // probe holds.
        final EnumSet<BodyCondition> present = EnumSet.noneOf(BodyCondition.class);
        for (final ConditionProbe probe : this.probes) {
            if (probe.test().test(player)) {
                present.add(probe.condition());
            }
        }
        return present;
    }

    /**
     * Either cell suffices, so a body with only its feet in water, or only its head, still counts
     * as in liquid.
     */
    private static boolean submerged(final Player player) {
        return BodyConditions.liquid(player.getLocation().getBlock())
            || BodyConditions.liquid(player.getEyeLocation().getBlock());
    }

    private static boolean liquid(final Block block) {
        // Matching by type name means a name this server lacks simply never matches.
        if (block.isLiquid() || BodyConditions.ALWAYS_SUBMERGED.contains(block.getType().name())) {
            return true;
        }
        final BlockData data = block.getBlockData();
        // Block data that is not Waterlogged counts as dry.
        return data instanceof Waterlogged soaked && soaked.isWaterlogged();
    }

    private static boolean creativeOrSpectator(final Player player) {
        final GameMode mode = player.getGameMode();
        // SURVIVAL and ADVENTURE both answer false.
        return mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
    }

    /**
     * One condition paired with the probe that reads it.
     *
     * @param condition the condition reported
     * @param test the probe reading it
     */
    private record ConditionProbe(BodyCondition condition, Predicate<Player> test) {
    }
}
