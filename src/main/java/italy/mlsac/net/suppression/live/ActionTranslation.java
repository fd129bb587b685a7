/*
 * Converts configured suppression actions into the planned actions a suppression plan holds,
 * choosing a conversion by the action's exact runtime class through a fixed lookup table. Each
 * config record is rebuilt as its plan counterpart with the same stage and parameters. Lag level
 * and lag effects are carried across enums by constant name, and trick kinds are matched to a
 * trick type by setting id. An action whose class has no rule, or a trick kind with no matching
 * type, yields an empty result, so callers can drop it.
 */
package italy.mlsac.net.suppression.live;

import italy.mlsac.net.config.response.TrickKind;
import italy.mlsac.net.config.suppression.CommandAction;
import italy.mlsac.net.config.suppression.DamageDealtAction;
import italy.mlsac.net.config.suppression.DamageTakenAction;
import italy.mlsac.net.config.suppression.LagAction;
import italy.mlsac.net.config.suppression.SuppressionAction;
import italy.mlsac.net.config.suppression.TrickAction;
import italy.mlsac.net.suppression.lag.LagKind;
import italy.mlsac.net.suppression.lag.LagLevel;
import italy.mlsac.net.suppression.plan.PlannedAction;
import italy.mlsac.net.suppression.plan.TrickType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

final class ActionTranslation {

    /**
     * Keys are exact classes, so a subclass of a listed action type finds no rule and translates
     * to empty. The table is built with Map.of and cannot change after construction.
     */
    private final Map<Class<? extends SuppressionAction>, Function<SuppressionAction, Optional<PlannedAction>>> rules = Map.of(
            CommandAction.class, action -> command((CommandAction) action),
            DamageDealtAction.class, action -> dealt((DamageDealtAction) action),
            DamageTakenAction.class, action -> taken((DamageTakenAction) action),
            LagAction.class, action -> lag((LagAction) action),
            TrickAction.class, action -> trick((TrickAction) action));

    Optional<PlannedAction> translate(SuppressionAction action) {
        // Uses getClass rather than instanceof, which keeps the lookup exact. A null action throws
        // here before any rule runs.
        Function<SuppressionAction, Optional<PlannedAction>> rule = rules.get(action.getClass());
        return rule == null ? Optional.empty() : rule.apply(action);
    }

    private static Optional<PlannedAction> command(CommandAction action) {
        return Optional.of(new italy.mlsac.net.suppression.plan.CommandAction(action.stage(),
                action.command(), action.animation(), action.animationId()));
    }

    private static Optional<PlannedAction> dealt(DamageDealtAction action) {
        return Optional.of(new italy.mlsac.net.suppression.plan.DamageDealtAction(action.stage(),
                action.percent(), action.seconds()));
    }

    private static Optional<PlannedAction> taken(DamageTakenAction action) {
        return Optional.of(new italy.mlsac.net.suppression.plan.DamageTakenAction(action.stage(),
                action.percent(), action.seconds()));
    }

    /**
     * Both enum conversions go by constant name, so valueOf throws IllegalArgumentException if a
     * config constant has no same-named LagKind or LagLevel; the config and plan enums must keep
     * matching names.
     */
    private static Optional<PlannedAction> lag(LagAction action) {
        List<LagKind> kinds = action.effects().stream()
                .map(Enum::name)
                .map(LagKind::valueOf)
                .toList();
        return Optional.of(new italy.mlsac.net.suppression.plan.LagAction(action.stage(),
                LagLevel.valueOf(action.level().name()), kinds, action.seconds()));
    }

    private static Optional<PlannedAction> trick(TrickAction action) {
        return trickType(action.kind())
                .map(type -> new italy.mlsac.net.suppression.plan.TrickAction(action.stage(), type));
    }

    /**
     * Scans every trick type in declaration order and takes the first whose profile setting id
     * equals the kind's id. An empty result makes trick() return empty, so the action is dropped;
     * PlanTranslation also uses this to match prank rules.
     */
    static Optional<TrickType> trickType(TrickKind kind) {
        return Arrays.stream(TrickType.values())
                .filter(type -> type.profile().settingId().equals(kind.id()))
                .findFirst();
    }
}
